/*
 * Builds the vacation form: a switch per child, start and end date pickers that keep start no
 * later than end, a comment and a delete button. init fills the views for a new entry. setValues
 * loads an existing Vacation with the child switches locked. getVacationData turns the current
 * input into one AbsenceData per switched-on child. Saving goes through the SaveResponse given to
 * init, and deletion through the DeleteListener given to setValues.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuVacation extends RelativeLayout {

    /**
     * Replaced by the list given to init; the switches themselves are built from that list.
     */
    private List<Child> childrenWithAccess = new ArrayList<>();
    private final Context mContext;
    private LinearLayout childHolder;
    private CustomDatePickerButton startDate, endDate;
    private EditText comment;
    private Button deleteButton;

    public MenuVacation(Context context) {
        super(context);
        mContext = context;
        View.inflate(context, R.layout.menu_vacation_report, this);
    }

    public MenuVacation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.menu_vacation_report, this);
    }

    /**
     * Returns the children whose switch is on, in the order init added them; every view in
     * childHolder must be a ChildSelectView for the cast to hold.
     */
    public List<Child> getChildren() {
        List<Child> children = new ArrayList<>();
        for (int x = 0; x < childHolder.getChildCount(); x++) {
            ChildSelectView childSelectView = (ChildSelectView) childHolder.getChildAt(x);
            if (childSelectView.getSwitchState()) {
                children.add(childSelectView.getChild());
            }
        }
        return children;
    }

    /**
     * Returns null after a toast when no child is switched on, so callers must handle null. Each
     * selected child gets a day-off record with the same picker dates and comment. Unlike the
     * illness form, both dates come from the pickers.
     */
    public AbsenceData[] getVacationData() {

        List<Child> children = getChildren();
        if (children.size() == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.vacation_menu_alert_choose_one_child), Toast.LENGTH_LONG).show();
            return null;
        }
        AbsenceData[] absenceDataList = new AbsenceData[children.size()];
        int childNumber = 0;
        for (Child child : children) {

            AbsenceData absence = new AbsenceData();
            absence.FirstAbsentDay = startDate.getDate();
            absence.LastAbsentDay = endDate.getDate();
            absence.Type = "DayOff";
            absence.Comment = comment.getText().toString();
            absence.UserId = child.id;
            absenceDataList[childNumber++] = absence;
        }
        return absenceDataList;
    }

    @SuppressWarnings("ConstantConditions")
    public void init(int childId, final ViewUtils.SaveResponse saveResponse, List<Child> childrenWithAccess) {
        this.childrenWithAccess = childrenWithAccess;
        // Save from the keyboard's action key.
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard action saves just like the save action id. Of a key event's down and up,
        // only the down (or a null event) saves, and the up is consumed so one press saves once.
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case R.id.menu_vacation_save:
                    case EditorInfo.IME_NULL:
                        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                            return true;
                        }
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        saveResponse.save();
                        return true;
                    default:
                        return false;
                }
            }
        });

        // childId 0 switches every child on; any other value switches on only the matching child.
        // For children 5 and 7, childId 0 selects both and childId 7 selects only 7.
        for (Child child : childrenWithAccess) {
            ChildSelectView childSelectView = new ChildSelectView(getContext());
            childSelectView.init(child, childId == 0 || childId == child.id);
            childHolder.addView(childSelectView);
        }

        startDate.init(getResources().getString(R.string.vacation_menu_date_start), new Date());
        // The two listeners keep start no later than end: moving start past end drags end to the
        // new start. With start on the 10th and end on the 12th, setting start to the 15th moves
        // end to the 15th.
        startDate.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                if (startDate.getDate().after(endDate.getDate())) {
                    endDate.setDate(date);
                }
            }
        });
        // The minimum is one second before now, so the date init set a moment earlier isn't below
        // it.
        startDate.setMinDate(System.currentTimeMillis() - 1000);

        endDate.init(getResources().getString(R.string.vacation_menu_date_end), new Date());
        // The mirror case: moving end before start drags start back to the new end.
        endDate.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                if (endDate.getDate().before(startDate.getDate())) {
                    startDate.setDate(date);
                }
            }
        });
        endDate.setMinDate(System.currentTimeMillis() - 1000);
        // Only an existing vacation can be deleted, so the button starts hidden until setValues
        // shows it.
        deleteButton.setVisibility(GONE);
    }

    /**
     * Finds and styles the child views after inflation; init, setValues and the getters all read
     * these fields.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childHolder = (LinearLayout) findViewById(R.id.menu_vacation_child_holder);
        startDate = (CustomDatePickerButton) findViewById(R.id.menu_vacation_startdate);
        endDate = (CustomDatePickerButton) findViewById(R.id.menu_vacation_enddate);
        comment = (EditText) findViewById(R.id.menu_vacation_comments);
        deleteButton = (Button) findViewById(R.id.menu_vacation_delete);

        NBStyle.textView(comment, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.button(deleteButton, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_negative);
    }

    /**
     * Selects the switch whose child id matches the vacation and disables every switch, then
     * copies in the dates and comment. Delete is shown for every loaded vacation, and it calls
     * deleteListener without a null check.
     */
    public void setValues(Vacation absence, final DeleteListener deleteListener) {
        for (int c = 0; c < childHolder.getChildCount(); c++) {
            ChildSelectView childSelectView = (ChildSelectView) childHolder.getChildAt(c);
            childSelectView.setSelected(childSelectView.getChild().id == absence.UserId);
            childSelectView.setEnabled(false);
        }

        startDate.setDate(absence.FirstAbsentDay);
        endDate.setDate(absence.LastAbsentDay);
        comment.setText(absence.Comment);

        deleteButton.setVisibility(VISIBLE);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete();
            }
        });
    }
}
