/*
 * Builds and sends a playdate invitation for one of the profile's children. The child pager sets
 * currentSelectedChild, and that child's id drives fetchPlayMates, which fills the invitee
 * multi-select and keeps the raw response in playPersonData. The date and time pickers keep each
 * other consistent through change listeners. On accept, isLegalData checks the form and save posts
 * a PlaydateInvitationCreate built by getCreateData. Order matters: initComponents finds the
 * views, then setupComponents configures them and calls initPager, which must set the child before
 * the first fetch reads its id.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.other.PickupChildPager;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.CustomDatePickerButton;
import dk.velberel.bnet.views.CustomTimePickerButton;
import dk.velberel.bnet.views.MultiSelect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaydateActivity extends BaseActivity {

    private CustomDatePickerButton dateStart;
    private CustomDatePickerButton dateEnd;
    private CustomTimePickerButton timeStart;
    private CustomTimePickerButton timeEnd;
    private MultiSelect invitees;
    private ImageView background;
    private ViewPager pager;
    private EditText description;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout dotHolder;
    /**
     * Null when no child has playdate access. Otherwise it follows the pager page, so requests and
     * the HostChildId always use the child currently shown.
     */
    private Child currentSelectedChild;
    /**
     * Holds the last playmate response in the same order as the names given to the multi-select,
     * so a selected index i refers to playPersonData[i].
     */
    private PlaydatePerson[] playPersonData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playdate);

        final MenuTopbar header = findViewById(R.id.menu_illness_activity_top);

        header.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {


                // Validation runs first, so an invalid form never reaches save() and the activity
                // stays open with a toast explaining why.
                if (isLegalData()) {

                    save();
                    // This is set as soon as the post request is started, not when it succeeds, so
                    // the flag is set even if the server later returns an error.
                    AppCacheUtils.getInstance(PlaydateActivity.this).setIllnessAbsense(true);

                } else {
                    // Only the rejected path turns the progress indicator off here. The accepted
                    // path leaves it until the activity finishes.
                    header.setProgressVisible(false);
                }
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        header.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        header.setTitle(getResources().getString(R.string.playdate_activity_toolbar_header));

        initComponents();

        // Keeps the keyboard closed on open, even though the description field is in the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void fetchPlayMates() {
        VolleyFeedHandles playmates = new VolleyFeedHandles(this);
        // Requires currentSelectedChild to be non-null, because its id is read here before the
        // request is sent.
        playmates.getPlayMates(currentSelectedChild.id, new NetworkListener<PlaydatePerson[]>() {
            @Override
            public void acceptResponse(PlaydatePerson[] response) {
                playPersonData = response;
                // Names are copied in response order, which keeps multi-select indices aligned
                // with playPersonData for getInvitees.
                String[] names = new String[response.length];
                for (int i = 0; i < response.length; i++) {
                    names[i] = response[i].Name;
                }
                invitees.init(names, getString(R.string.playdate_activity_invite_people));
            }

            @Override
            public void onError(String error, int statusCode, byte[] errorResponse) {

            }
        });


    }

    private PlaydateInvitationCreate getCreateData() {
        PlaydateInvitationCreate data = new PlaydateInvitationCreate();
        data.HostParentId = Profile.getInstance().id;
        data.HostChildId = currentSelectedChild.id;
        // Each side combines the day from its date picker with the hour and minute from its time
        // picker.
        data.DateFrom = getDateFromTimeAndDate(dateStart, timeStart);
        data.DateTo = getDateFromTimeAndDate(dateEnd, timeEnd);
        data.Description = description.getText().toString();
        data.Invitees = getInvitees();
        return data;
    }

    /**
     * Takes year, month and day from the date picker and hour and minute from the time picker.
     * Example: a date picker on some day and a time picker at 15:30 give that day at 15:30:00.
     * Milliseconds are left as they were in the date picker's value.
     */
    private Date getDateFromTimeAndDate(CustomDatePickerButton dateele, CustomTimePickerButton time) {
        Calendar originalDate = Calendar.getInstance(Config.locale);
        originalDate.setTime(dateele.getDate());
        Calendar timeDate = Calendar.getInstance(Config.locale);
        timeDate.setTime(time.getDate());
        originalDate.set(Calendar.HOUR_OF_DAY, timeDate.get(Calendar.HOUR_OF_DAY));
        originalDate.set(Calendar.MINUTE, timeDate.get(Calendar.MINUTE));
        originalDate.set(Calendar.SECOND, 0);
        return originalDate.getTime();
    }

    private List<Integer> getInvitees() {
        List<Integer> invited = new ArrayList<Integer>();
        // Turns selected positions into server ids. Example: indices 0 and 2 add
        // playPersonData[0].Id and playPersonData[2].Id.
        for (Integer i : invitees.getSelectedIndicies()) {
            invited.add(playPersonData[i].Id);
        }
        return invited;
    }

    private void initComponents() {
        dateStart = findViewById(R.id.activity_playdate_date_start);
        dateEnd = findViewById(R.id.activity_playdate_date_end);
        timeStart = findViewById(R.id.activity_playdate_time_start);
        timeEnd = findViewById(R.id.activity_playdate_time_end);
        description = findViewById(R.id.activity_playdate_description);
        invitees = findViewById(R.id.activity_playdate_invitees);
        background = findViewById(R.id.activity_playdate_background);


        // setupComponents needs every view found above, including invitees, because initPager and
        // fetchPlayMates use it.
        setupComponents();
        NBStyle.textView(description, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
    }

    private void initPager() {
        pager = findViewById(R.id.pickup_pager);
        dotHolder = findViewById(R.id.pickup_pager_dotholder);
        final List<Child> children = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE);
        PickupChildPager childPager = new PickupChildPager(this, children, false, 0);
        pager.setAdapter(childPager);
        // The first child is preselected to match page 0. With no children the pager is empty and
        // the initial fetch is skipped by the size check in setupComponents.
        currentSelectedChild = children.size() == 0 ? null : children.get(0);

        ViewUtils.changeDot(children.size(), dotHolder, 0, true);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ViewUtils.changeDot(children.size(), dotHolder, position, true);
                currentSelectedChild = children.get(position);
                // Selection is cleared before refetching so that indices chosen for the previous
                // child are not mapped onto the new child's playmates.
                invitees.clearSelection();
                fetchPlayMates();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Rebuilds the start moment the same way getDateFromTimeAndDate does, but without zeroing
     * seconds, then compares it with the current time. Checks run in order and the first failure
     * shows a toast and returns false.
     */
    private boolean isLegalData() {
        Calendar thisDay = Calendar.getInstance();
        thisDay.setTime(dateStart.getDate());
        Calendar thisTime = Calendar.getInstance();
        thisTime.setTime(timeStart.getDate());
        thisDay.set(Calendar.HOUR_OF_DAY, thisTime.get(Calendar.HOUR_OF_DAY));
        thisDay.set(Calendar.MINUTE, thisTime.get(Calendar.MINUTE));
        if (thisDay.getTime().before(new Date())) {
            Toast.makeText(this, getString(R.string.playdate_activity_error_start_time_in_the_past), Toast.LENGTH_LONG).show();
            return false;
        }
        // At least one invitee must be selected.
        if (invitees.getSelectedIndicies().size() == 0) {
            Toast.makeText(this, getString(R.string.playdate_activity_error_no_people_invited), Toast.LENGTH_LONG).show();
            return false;
        }


        return true;
    }

    private void save(){
        PlaydateInvitationCreate create = getCreateData();
        VolleyFeedHandles absense = new VolleyFeedHandles(this);
        absense.postPlaydateInvitation(create, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                // The activity closes only after the server accepts the invitation. On error the
                // form stays filled so the user can retry.
                finish();
            }

            @Override
            public void onError(String error, int statusCode, byte[] errorResponse) {
                Toast.makeText(PlaydateActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setupComponents() {
        // Default start is the next whole hour. Example: at 14:37, setting minutes to 0 gives
        // 14:00, and adding one hour gives 15:00. At 23:37 the add carries into the next day,
        // giving 00:00. Seconds and milliseconds stay as they are now.
        Calendar startDate = Calendar.getInstance(Config.locale);
        startDate.set(Calendar.MINUTE, 0);
        startDate.add(Calendar.HOUR_OF_DAY, 1);
        dateStart.init(getString(R.string.playdate_activity_date_start), startDate.getTime());
        // Both pickers get the same lower bound, so neither date can be picked before the default
        // start day.
        dateStart.setMinDate(startDate.getTimeInMillis());
        dateEnd.init(getString(R.string.playdate_activity_date_end), startDate.getTime());
        dateEnd.setMinDate(startDate.getTimeInMillis());

        dateStart.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                Calendar cal = dateEnd.getCalendar();
                // Moving the start date past the end date pulls the end date forward to match.
                // Because the two days are then equal, the end time is raised if it is earlier
                // than the start time.
                if (cal.getTime().before(date)) {
                    dateEnd.setDate(date);
                    if (timeEnd.getDate().before(timeStart.getDate())) {
                        timeEnd.setDate(timeStart.getDate());
                    }
                }
            }
        });

        dateEnd.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                Calendar cal = dateStart.getCalendar();
                // Moving the end date before the start date pulls the start date back. Likewise,
                // when the end date lands on the same calendar day as the start, the end time is
                // raised to at least the start time.
                if (cal.getTime().after(date)) {
                    dateStart.setDate(date);
                    if (timeEnd.getDate().before(timeStart.getDate())) {
                        timeEnd.setDate(timeStart.getDate());
                    }
                } else if (dateStart.getCalendar().get(Calendar.YEAR) == dateEnd.getCalendar().get(Calendar.YEAR) && dateStart.getCalendar().get(Calendar.DAY_OF_YEAR) == dateEnd.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                    if (timeEnd.getDate().before(timeStart.getDate())) {
                        timeEnd.setDate(timeStart.getDate());
                    }
                }
            }
        });
        // Both time pickers start at the same default moment as the date pickers.
        timeStart.init(getString(R.string.playdate_activity_time_start), startDate.getTime(), false);
        timeEnd.init(getString(R.string.playdate_activity_time_end), startDate.getTime(), false);

        timeStart.setOnDateChangeListener(new CustomTimePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date, Date date2) {
                // The end time is pushed forward to match a later start time whatever the dates
                // are, so end time is never earlier than start time.
                if (timeEnd.getDate().before(date)) {
                    timeEnd.setDate(date);
                }
            }
        });

        timeEnd.setOnDateChangeListener(new CustomTimePickerButton.OnDateChangeListener() {

            @Override
            public void dateChanged(Date date, Date date2) {
                // The start time is lowered to a new earlier end time only when the start date is
                // not before the end date. On different days, an end time earlier in the day is
                // allowed.
                if (timeStart.getDate().after(date) && !dateStart.getCalendar().getTime().before(dateEnd.getCalendar().getTime())) {
                    timeStart.setDate(date);
                }
            }
        });
        invitees.setButtonText(getString(R.string.Inviter));
        background.setImageResource(ViewUtils.getBackgroundPicture());
        initPager();
        // The children list is queried again, so the first fetch only happens when initPager found
        // a child to select.
        if(Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE).size()!=0){
            fetchPlayMates();
        }
    }


}
