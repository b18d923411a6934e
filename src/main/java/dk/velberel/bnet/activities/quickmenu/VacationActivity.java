/*
 * Creates or edits a vacation absence for the children who have vacation access. The MenuVacation
 * view collects the data and is given the starting user id from the intent and a callback to this
 * activity's save. When an existing Vacation arrives in the "item" extra, the view is filled from
 * it and gets a delete action, and save then updates that one entry instead of posting new ones.
 * Every server call reports its result with a toast and finishes the activity on success.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.MenuVacation;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;

import java.util.List;

import org.json.JSONObject;

public class VacationActivity extends BaseActivity {

    private MenuVacation vacation;
    private Vacation vacationItem;
    /**
     * Filled when the activity object is created, before onCreate, from the profile's current
     * children with vacation access.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.VACATION);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation);
        // Defaults to 0 when the intent carries no "userid" extra.
        int userid = getIntent().getIntExtra("userid", 0);
        vacation = findViewById(R.id.activity_vacation_menu);
        // The view can trigger the same save as the topbar's accept button through this callback.
        vacation.init(userid, new ViewUtils.SaveResponse() {
            @Override
            public void save() {
                VacationActivity.this.save();
            }
        },childrenWithAccess);

        MenuTopbar topbar = findViewById(R.id.activity_vacation_top);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                save();
                // This flag is set right after the save request starts, without waiting for its
                // result, and also when getVacationData returns null and nothing is sent.
                AppCacheUtils.getInstance(VacationActivity.this).setVacationAbsense(true);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        topbar.setTitle(getResources().getString(R.string.tabbar_item_vacation));
        Bundle bundle = getIntent().getExtras();
        // A non-null item switches the screen to edit mode, which changes what save sends and
        // enables deleting.
        vacationItem = bundle != null ? (Vacation) bundle.getSerializable("item") : null;
        if (vacationItem != null) {
            vacation.setValues(vacationItem, new DeleteListener() {
                @Override
                public void delete() {
                    deleteVacation();
                    // The activity finishes right after the delete request is started. The
                    // request's callbacks run later and show the toast.
                    finish();
                }
            });
        }
    }

    private void deleteVacation() {
        if (vacationItem != null) {
            VolleyFeedHandles absense = new VolleyFeedHandles(this);
            absense.deleteAbsense(vacationItem.Id, new NetworkListener<String>() {
                @Override
                public void acceptResponse(String response) {
                    Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_deleted), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onError(String error, int statusCode, byte[] errorResponse) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void save() {
        AbsenceData[] data = vacation.getVacationData();
        // A null result from the view means nothing is sent.
        if (data != null) {
            VolleyFeedHandles absense = new VolleyFeedHandles(this);
            if (vacationItem == null) {
                // In create mode, all entries from the view are posted in one request.
                absense.postAbsence(data, new NetworkListener<AbsenceData>() {
                    @Override
                    public void acceptResponse(AbsenceData response) {
                        Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_saved), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(String error, int statusCode, byte[] errorResponse) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                AbsenceData toHandle = null;
                // In edit mode, only the entry for the edited vacation's user is sent. If several
                // match, the last one wins; if none match, toHandle stays null.
                for(AbsenceData item : data){
                    if(item.UserId == vacationItem.UserId){
                        toHandle = item;
                    }
                }
                // The update is sent under the existing vacation's Id, so the server changes that
                // record rather than creating a new one.
                absense.putAbsence(vacationItem.Id, toHandle, new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse(JSONObject response) {
                        Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_saved), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(String error, int statusCode, byte[] errorResponse) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }


}
