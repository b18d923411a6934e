/*
 * Screen for creating a one-day pickup override. onCreate builds the screen only when the profile
 * id is non-zero, reads the day, list position and child id from the intent, and sets up the day
 * editor as an override for that child. The accept button validates the editor, builds a
 * PickupOverride and posts it; on success it returns the override with the server's id together
 * with the position, child id and day, then closes. Cancel and back close without setting a
 * result.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.dataobjects.PickupOverride;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Date;

public class PickupSingleDayCreateActivity extends BaseActivity {
    private MenuTopbar topbar;
    private PickupCreateRollingDay pickupDayView;
    private PickupDay pickupDay;
    private int dayItemPosition;
    private int mChildId;

    public PickupSingleDayCreateActivity() {
        super();
    }

    /**
     * Rejects three cases in order, each with a toast. The first is no picker at all: type at
     * index 0, the picker list on its last entry (e.g. position 3 of 4) and an empty alternate
     * name. Then a missing arrival time, then a missing leave time.
     */
    private boolean checkBeforeSend() {
        if ((pickupDayView.typeSpinner.getSelectedItemPosition() == 0) &&
                (pickupDayView.pickerupper.getSelectedItemPosition() == (pickupDayView.pickerupper.getCount() - 1)) &&
                (pickupDayView.alternate.getText().toString().equals(""))) {
            Toast.makeText(this, getString(R.string.Ingen_afhenter_angivet), Toast.LENGTH_LONG).show();
            return false;
        }

        if (pickupDayView.timeArrive.getDate() == null) {
            Toast.makeText(this, getString(R.string.schedule_days_no_arival_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        // This checks the leave date, like the arrival check above it.
        if (pickupDayView.timeLeave.getDate() == null) {
            Toast.makeText(this, getString(R.string.schedule_days_no_pickup_time), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Adds the picked times of day onto the day's date to get full arrive and leave dates, so
     * pickupDay must be set. It is called both before posting and on success, so the returned item
     * reflects the editor at response time.
     */
    private PickupOverride getPickupOverride() {
        ScheduleDays returnValue = pickupDayView.getScheduleDay();
        TimeStamp leaveTime = DateUtil.getTimeStamp(pickupDayView.timeLeave.getDate());
        TimeStamp arriveTime = DateUtil.getTimeStamp(pickupDayView.timeArrive.getDate());
        Date leave = DateUtil.addTimestamp(pickupDay.getDate(), leaveTime);
        Date arrive = DateUtil.addTimestamp(pickupDay.getDate(), arriveTime);

        PickupOverride override = new PickupOverride();
        override.Alternate = returnValue.Alternate;
        override.ProxyId = returnValue.ProxyId;
        override.Comment = returnValue.Comment;
        override.Type = returnValue.Type;
        override.Leave = leave;
        override.Arrive = arrive;
        return override;
    }

    private void setupDayView() {
        // get current child
        int currentChild = mChildId;
        // The child is looked up by the intent's id, which defaults to 0.
        pickupDayView.setupViewAsOverride(pickupDay, Profile.getInstance().getChildById(currentChild));


    }

    private void setupOnCreate() {
        setContentView(R.layout.activity_pickup_single_day_create);
        // Keeps the keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        topbar = (MenuTopbar) findViewById(R.id.single_day_create_topbar);
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                if (checkBeforeSend()) {
                    VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(PickupSingleDayCreateActivity.this);
                    final PickupOverride pickup = getPickupOverride();
                    volleyFeedHandles.postPickupOverride(pickup, mChildId, new NetworkListener<PickupOverride>() {
                        @Override
                        public void onError(String errorMessage, int resultCode, byte[] data) {
                            // Error and failed validation both hide the progress indicator; on
                            // success the screen closes instead.
                            topbar.setProgressVisible(false);
                            Toast.makeText(PickupSingleDayCreateActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void acceptResponse(PickupOverride comingData) {
                            Intent intent = new Intent();
                            PickupOverride returnItem = getPickupOverride();
                            returnItem.Id = comingData.Id;
                            intent.putExtra("position", dayItemPosition);
                            intent.putExtra("overrideDay", returnItem);
                            // The child id goes back as a String extra, although this screen
                            // received it as an int.
                            intent.putExtra("childId", "" + mChildId);
                            intent.putExtra("day", pickupDay);
                            // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so
                            // the caller must test for 1.
                            setResult(1, intent);
                            finish();
                        }
                    });
                } else {
                    topbar.setProgressVisible(false);
                }
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        // Missing extras give a null day and 0 for position and child id.
        pickupDay = (PickupDay) getIntent().getSerializableExtra("day");
        dayItemPosition = getIntent().getIntExtra("position", 0);
        mChildId = getIntent().getIntExtra("childId", 0);
        pickupDayView = (PickupCreateRollingDay) findViewById(R.id.create_override_pickup_day);
        Date departTime = new Date();
        if (pickupDay != null){
            if (pickupDay.getDepartTime() != null){
                departTime = pickupDay.getDepartTime().getTime();
            }
        }
        setupDayView();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale so resources load in that language.
        Context context = MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale());
        super.attachBaseContext(context);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a zero profile id no layout is set and the screen stays blank.
        if (Profile.getInstance().id != 0) {
            setupOnCreate();
        }
    }
}
