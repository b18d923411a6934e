/*
 * Hosts a MenuIllness form for reporting illness absence for the profile's children, initialised
 * with the "userid" extra and a callback into save. Without an "item" extra, save posts every
 * AbsenceData the form returns in one request. With an item, the form is filled from the stored
 * Illness and offers delete, extend and well-again actions. Extend and well-again change the
 * stored Illness in place, convert it with toAbsenceData and send it with putIllness under the
 * illness's Id. Each request closes the screen on success and shows a general error toast on
 * failure.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuIllness;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Reports a new illness, or edits, extends, ends or deletes the one passed as the "item" extra.
 */
public class IllnessActivity extends BaseActivity {

    /**
     * The form view; it supplies the AbsenceData entries and fires the save, delete, extend and
     * well-again callbacks.
     */
    private MenuIllness illness;
    /**
     * Null in create mode. The edit paths (delete, extend, well again and the put in save) read
     * its Id, UserId and FirstAbsentDay, and they are only reached when it is set.
     */
    private Illness illnessItem;
    /**
     * Read when the instance is created, so the profile must be loaded before this activity
     * starts.
     */
    private List<Child> children = Profile.getInstance().getChildList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illness);
        // 0 when the extra is missing; passed to the form unchanged.
        int userid = getIntent().getIntExtra("userid", 0);
        illness = findViewById(R.id.activity_illness_menu);
        illness.init(userid, new ViewUtils.SaveResponse() {
            @Override
            public void save() {
                // The qualified call reaches the activity's save; an unqualified save() here would
                // call this callback itself.
                IllnessActivity.this.save();
            }
        }, children);

        MenuTopbar topbar = findViewById(R.id.activity_illness_top);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                save();
                // The absence cache flag is set as soon as save returns, before any server
                // response and also when the form yields no data.
                AppCacheUtils.getInstance(IllnessActivity.this).setIllnessAbsense(true);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        topbar.setTitle(getResources().getString(R.string.tabbar_item_sick));
        Bundle bundle = getIntent().getExtras();
        illnessItem = bundle != null ? (Illness) bundle.getSerializable("item") : null;
        if (illnessItem != null) {
            illness.setValues(illnessItem, new DeleteListener() {
                @Override
                public void delete() {
                    deleteIllness();
                }
            }, new MenuIllness.ModifyListener() {
                @Override
                public void extend() {
                    chooseExtension();
                }

                @Override
                public void wellAgain() {
                    chooseWellAgain();
                }
            });
        }
    }

    /**
     * Extends the stored illness by one day (choice 0) or one week (choice 1).
     */
    private void chooseExtension() {
        new AlertDialog.Builder(this)
                .setItems(R.array.illness_extend_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 is treated as the week choice.
                        if (which == 0) {
                            illnessItem.addDay();
                        } else {
                            illnessItem.addWeek();
                        }
                        // illnessItem is changed in memory first, and then the whole absence is
                        // sent, not only the new end date.
                        putIllness(toAbsenceData(illnessItem));
                    }
                }).show();
    }

    /**
     * Ends the stored illness: well today makes yesterday the last absent day (choice 0), well
     * tomorrow makes today the last one (choice 1).
     */
    private void chooseWellAgain() {
        new AlertDialog.Builder(this)
                .setItems(R.array.illness_well_again_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            illnessItem.stopIllnessToday();
                        } else {
                            illnessItem.stopIllnessTomorrow();
                        }
                        putIllness(toAbsenceData(illnessItem));
                    }
                }).show();
    }

    /**
     * Copies the stored illness field by field into the request object and tags it with the type
     * "Illness", so extend and well-again send the complete absence with its new LastAbsentDay.
     */
    private AbsenceData toAbsenceData(Illness item) {
        AbsenceData absence = new AbsenceData();
        absence.UserId = item.UserId;
        absence.FirstAbsentDay = item.FirstAbsentDay;
        absence.LastAbsentDay = item.LastAbsentDay;
        absence.Comment = item.Comment;
        absence.Cause = item.Cause;
        absence.Type = "Illness";
        return absence;
    }

    /**
     * Removes the absence by illnessItem.Id; the screen closes only after the server accepts the
     * delete.
     */
    private void deleteIllness() {
        VolleyFeedHandles absense = new VolleyFeedHandles(this);
        absense.deleteAbsense(illnessItem.Id, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                Toast.makeText(IllnessActivity.this, getResources().getString(R.string.illness_activity_alert_deleted), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(String error, int statusCode, byte[] errorResponse) {
                Toast.makeText(IllnessActivity.this, getResources().getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Replaces the absence stored under illnessItem.Id with the given data. On success the saved
     * toast shows and the screen closes; on error it stays open.
     */
    private void putIllness(AbsenceData absence) {
        VolleyFeedHandles absense = new VolleyFeedHandles(this);
        absense.putAbsence(illnessItem.Id, absence, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject response) {
                Toast.makeText(IllnessActivity.this, getResources().getString(R.string.illness_activity_alert_saved), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(String error, int statusCode, byte[] errorResponse) {
                Toast.makeText(IllnessActivity.this, getResources().getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void save() {
        // Null means the form had nothing to send; save then returns without any request.
        AbsenceData[] data = illness.getIllnessData();
        if (data == null) {
            return;
        }
        if (illnessItem == null) {
            VolleyFeedHandles absense = new VolleyFeedHandles(this);
            // All entries go out in a single post, and one success or error toast covers them all.
            absense.postAbsence(data, new NetworkListener<AbsenceData>() {
                @Override
                public void acceptResponse(AbsenceData response) {
                    Toast.makeText(IllnessActivity.this, getResources().getString(R.string.illness_activity_alert_saved), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onError(String error, int statusCode, byte[] errorResponse) {
                    Toast.makeText(IllnessActivity.this, getResources().getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // An existing illness updates only the entry of its own child and keeps its first day.
            for (AbsenceData item : data) {
                // Entries for other children are dropped; if none matches, no request is sent and
                // the screen stays open.
                if (item.UserId == illnessItem.UserId) {
                    item.FirstAbsentDay = illnessItem.FirstAbsentDay;
                    // Each matching entry triggers its own put, whose success callback calls
                    // finish.
                    putIllness(item);
                }
            }
        }
    }
}
