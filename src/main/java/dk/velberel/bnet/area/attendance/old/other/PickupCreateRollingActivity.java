/*
 * Screen for creating or editing a child's rolling weekly pickup plan. Startup runs as a chain.
 * onCreate, only when a profile is loaded, reads the child id and an optional existing
 * ScheduleWeeks from the intent. getPickupHours then fetches opening hours, and fetchPickupPersons
 * adds seven day rows, either at once or after a network call. Finally setUpPreviousData copies an
 * existing plan into those rows. The accept button gathers the rows into a PostPickupWeek and
 * either posts a new plan or puts it over the existing one by its Id; success closes the screen.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.models.PostPickupWeek;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PickupCreateRollingActivity extends BaseActivity {

    /**
     * Holds the day rows in order. getWeekPlan and setUpPreviousData cast every child to
     * PickupCreateRollingDay and rely on that order.
     */
    private LinearLayout dayContainer;
    private EditText title;

    private Child child;
    private InstitutionOpeningHours institutionOpeningHours;

    /**
     * The plan being edited, taken from the intent's item extra; null means a new plan is created.
     */
    private ScheduleWeeks item;

    /**
     * The cached pickup persons are only checked for presence. A non-null array builds the rows
     * immediately; otherwise the rows are built in the reply of the network fetch.
     */
    private void fetchPickupPersons() {
        PickupPerson[] pickupOptionsContainer = AppCacheUtils.getInstance(this).getPickupPersons(child.id);

        if (pickupOptionsContainer != null) {
            for (int i = 0; i < 7; i++) {
                PickupCreateRollingDay createRollingDay = new PickupCreateRollingDay(PickupCreateRollingActivity.this);
                // days start at 2 and wrap around to 1 for the last row
                createRollingDay.init((i + 1) % 7 + 1, child.id);
                dayContainer.addView(createRollingDay);
            }
            setUpPreviousData();
        } else {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
            volleyFeedHandles.getPickupPersons(child.id, child.InstitutionId, new NetworkListener<PickupOptionsContainer>() {
                @Override
                public void acceptResponse(PickupOptionsContainer data) {
                    // Same row setup as the cached path; the response itself is not used here. On
                    // error the message is shown and the screen is closed.
                    for (int i = 0; i < 7; i++) {
                        PickupCreateRollingDay createRollingDay = new PickupCreateRollingDay(PickupCreateRollingActivity.this);
                        createRollingDay.init((i + 1) % 7 + 1, child.id);
                        dayContainer.addView(createRollingDay);
                    }
                    setUpPreviousData();
                }

                @Override
                public void onError(String errorString, int errorCode, byte[] responseBody) {
                    Toast.makeText(PickupCreateRollingActivity.this, errorString, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * First network step. A failure shows the error and closes the screen, so no rows are built.
     */
    private void getPickupHours() {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        volleyFeedHandles.getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
            @Override
            public void acceptResponse(InstitutionOpeningHours data) {
                institutionOpeningHours = data;
                fetchPickupPersons();
            }

            @Override
            public void onError(String errorString, int errorCode, byte[] responseBody) {
                Toast.makeText(PickupCreateRollingActivity.this, errorString, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Rows whose getScheduleDay returns null are left out, so Days keeps row order but can hold
     * fewer than seven entries, or none.
     */
    private PostPickupWeek getWeekPlan() {
        PostPickupWeek pickupWeek = new PostPickupWeek();

        pickupWeek.Title = title.getText().toString();

        List<ScheduleDays> scheduleDaysList = new ArrayList<>();

        for (int j = 0; j < dayContainer.getChildCount(); j++) {
            PickupCreateRollingDay createRollingDay = (PickupCreateRollingDay)dayContainer.getChildAt(j);
            ScheduleDays scheduleDay = createRollingDay.getScheduleDay();
            if (scheduleDay != null)
                scheduleDaysList.add(scheduleDay);
        }
        pickupWeek.Days = scheduleDaysList.toArray(new ScheduleDays[scheduleDaysList.size()]);
        return pickupWeek;
    }

    /**
     * On failure the error is shown and the screen stays open, so accept can be pressed again.
     */
    private void postPickupWeek(PostPickupWeek pickupWeek) {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        volleyFeedHandles.postWeekPickupPlan(pickupWeek, child.id, new NetworkListener<PostPickupWeek>() {
            @Override
            public void acceptResponse(PostPickupWeek data) {
                finish();
            }

            @Override
            public void onError(String errorString, int errorCode, byte[] responseBody) {
                Toast.makeText(PickupCreateRollingActivity.this, errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void putPickupWeek(PostPickupWeek pickupWeek) {
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(this);
        // Replaces the existing plan identified by item.Id for this child. The accept handler only
        // calls this when item is non-null.
        volleyFeedHandles.putRollingWeek(item.Id, child.id, pickupWeek, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(String errorString, int errorCode, byte[] responseBody) {
                Toast.makeText(PickupCreateRollingActivity.this, errorString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Row j was set up as day (j + 1) % 7 + 1 but is filled from item.getDay((j + 1) % 7), one
     * lower. The first row, day 2, reads getDay(1), and the last row, day 1, reads getDay(0). Days
     * missing from the plan keep their initial state. This must run after the rows are added.
     */
    private void setUpPreviousData() {
        if (item != null) {
            title.setText(item.Title);

            for (int j = 0; j < dayContainer.getChildCount(); j++) {
                PickupCreateRollingDay createRollingDay = (PickupCreateRollingDay)dayContainer.getChildAt(j);
                ScheduleDays scheduleDays = item.getDay((j + 1) % 7);
                if (scheduleDays == null)
                    continue;
                createRollingDay.setData(scheduleDays);
            }
        }
    }

    private void setupOnCreate() {
        setContentView(R.layout.activity_pickup_create_rolling);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        MenuTopbar topbar = (MenuTopbar)findViewById(R.id.create_rolling_topbar);
        topbar.setTitle(getString(R.string.PickUp));
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                PostPickupWeek pickupWeek = getWeekPlan();
                if (item == null)
                    postPickupWeek(pickupWeek);
                else
                    putPickupWeek(pickupWeek);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        dayContainer = (LinearLayout)findViewById(R.id.create_rolling_container);

        title = (EditText)findViewById(R.id.create_rolling_title);
        NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        // 0 is the default when the extra is missing, and the child lookup is then skipped.
        int childId = this.getIntent().getIntExtra("childId", 0);
        if (childId != 0) {
            child = Profile.getInstance().getChildById(childId);
        }

        item = this.getIntent().getSerializableExtra("item") == null ? null : (ScheduleWeeks)this.getIntent().getSerializableExtra("item");
        // The load chain starts only after child and item are set, since the chain reads child and
        // ends in setUpPreviousData, which reads item.
        getPickupHours();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale from ApplicationContext before the activity
        // uses it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a loaded profile (id 0), nothing is set up and no layout is set.
        if (Profile.getInstance().id != 0)
            setupOnCreate();
    }
}
