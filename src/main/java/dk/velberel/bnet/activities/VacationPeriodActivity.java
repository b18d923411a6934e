/*
 * Edits the days of a vacation period passed as the serializable intent extra "item". Each day
 * becomes a row view in the container, and a spinner picks the institution. The top bar's accept
 * button collects every row's model with the chosen institution id and sends them with the child
 * and period ids, closing the activity on success; cancel just closes it. onCreate must set vp
 * before initTop and initItems run.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodCreateItemView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodInstitutionModel;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;

import java.util.ArrayList;
import java.util.List;

public class VacationPeriodActivity extends BaseActivity {

    private LinearLayout container;
    private MenuTopbar menu;
    private SpinnerWithDefaultText spinner;
    private VacationPeriod vp;
    private ArrayAdapter<VacationPeriodInstitutionModel> typeAdapter;

    /**
     * Returns 0 when nothing is selected; accept treats 0 as no institution chosen.
     */
    private int getSelectedInstitutionId() {
        VacationPeriodInstitutionModel institution = (VacationPeriodInstitutionModel) spinner.getSelectedItem();
        if(institution == null) {
            return 0;
        }
        else {
            return institution.InstitutionId;
        }
    }

    private void initItems() {
        for(VacationPeriodDayModel day : vp.Days) {
            VacationPeriodCreateItemView create = new VacationPeriodCreateItemView(this);
            create.init(day);
            container.addView(create);
        }
    }

    private void initTop() {
        // Copies the institution list into an array, which is what this ArrayAdapter constructor
        // is given.
        VacationPeriodInstitutionModel[] spinnerData = new VacationPeriodInstitutionModel[vp.Institutions.size()];
        for(int i=0; i<vp.Institutions.size(); i++) {
            spinnerData[i] = vp.Institutions.get(i);
        }
        spinner = findViewById(R.id.activity_vacation_period_institutionSelector);
        typeAdapter = new ArrayAdapter<>(VacationPeriodActivity.this, R.layout.single_line_spinner_item, spinnerData);
        spinner.setLayout(R.layout.single_line_spinner_item);
        spinner.setAdapter(typeAdapter);
        spinner.setPrompt(getString(R.string.choose_institution));

        // Preselects the first day's institution, so Days must hold at least one entry. An id of 0
        // or less leaves the spinner on its prompt.
        int selectedInstitutionId = vp.Days.get(0).InstitutionId;
        if(selectedInstitutionId > 0) {
            VacationPeriodInstitutionModel institution = vp.getInstitutionById(selectedInstitutionId);
            if(institution != null) {
                // indexOf finds the position only if getInstitutionById returns an element equal
                // to one in Institutions; otherwise it returns -1.
                spinner.setSelection(vp.Institutions.indexOf(institution));
            }
        }
    }

    /**
     * An InstitutionId above -1 counts as attending. For example, days with ids [-1, 3] return
     * true, and [-1, -1] return false.
     */
    private boolean isAttendingSome(List<VacationPeriodDayModel> listData) {
        for(VacationPeriodDayModel model : listData) {
            if(model.InstitutionId > -1) {
                return true;
            }
        }
        return false;
    }

    public void accept() {
        ArrayList<VacationPeriodDayModel> listData = new ArrayList<>();
        int selectedInstitutionId = getSelectedInstitutionId();

        // Only row views are collected, in container order; any other child view is skipped.
        for(int i=0;i<container.getChildCount(); i++) {
            if(container.getChildAt(i) instanceof VacationPeriodCreateItemView) {
                listData.add(((VacationPeriodCreateItemView)container.getChildAt(i)).getModel(selectedInstitutionId));
            }
        }

        // Blocks sending when at least one day attends but no institution is chosen, and turns the
        // top bar's progress indicator off before returning.
        if(selectedInstitutionId == 0 && isAttendingSome(listData)) {
            Toast.makeText(this,getString(R.string.no_institution_selected),Toast.LENGTH_LONG).show();
            menu.setProgressVisible(false);
            return;
        }

        VolleyFeedHandles api = new VolleyFeedHandles(this);
        // On error nothing happens and the activity stays open with its edits intact.
        api.putVacationPeriod(vp.ChildId, vp.VacationPeriodId, listData, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                finish();
            }

            @Override
            public void onError(String serverMessage, int statuscode, byte[] data) {

            }
        });
    }

    public void cancel() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vacation_period);
        Intent intent = getIntent();
        // A missing or differently typed extra leaves vp null or fails the cast, and initTop then
        // fails on vp.Institutions.
        vp = (VacationPeriod)intent.getSerializableExtra("item");

        container = findViewById(R.id.activity_vacation_period_container);

        initTop();
        initItems();

        menu = findViewById(R.id.activity_vacation_period_menu);
        menu.setTitle(getResources().getString(R.string.VacationBooking));
        menu.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                VacationPeriodActivity.this.accept();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        menu.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                VacationPeriodActivity.this.cancel();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
    }
}
