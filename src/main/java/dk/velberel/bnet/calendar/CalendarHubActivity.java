/*
 * Shows a calendar in day, week or month view, putting one fragment at a time into a container as
 * the user picks a position on a segmented control. On create it asks the shared
 * CalendarDayManager for days from 100 before to 100 after today, and the manager answers through
 * the listener callbacks, which hide the loading bar. A filter dialog lets the user pick all
 * children or a single child in a pager and switch item types on and off in a grid. Each filter
 * change updates the manager's filter state and the filter button icon, then tells the current
 * fragment to redraw. The manager is reset when the activity is destroyed and when back is pressed
 * with an empty back stack.
 */
package dk.velberel.bnet.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;


import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.area.attendance.old.other.PickupChildPager;
import dk.velberel.bnet.calendar.filter.FilterItemAdaptor;
import dk.velberel.bnet.calendar.hubfragments.CalendarDayFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarMonthFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarWeekFragment;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Date;

/**
 * Implements CalendarDayManagerListener so that requestDayInterval can report the end of loading
 * through requestedCalendarContentReady or requestedCalendarContentFailed.
 */
public class CalendarHubActivity extends AppCompatActivity implements CalendarDayManagerListener {

    /**
     * - - -
     * private variables
     * - - -
     */


    private ViewPager pager;
    private ImageView background;
    private LinearLayout dotHolder;
    private LinearLayout loadingBar;
    /**
     * Set after a reload triggered by request 201, so the next switchCalendarMode call refreshes
     * the fragment already shown instead of building a new one; switchCalendarMode clears it
     * again.
     */
    private boolean fromActivityCallback;

    private ViewPager.OnPageChangeListener pageChangeListener;


    private ImageView btnFilter;

    private GridView filterGrid;

    /**
     * The fragment now on screen, which receives filter changes and refreshes; it stays null until
     * the first switchCalendarMode call builds a fragment.
     */
    private CalendarHubFragment currentCalendarFragment;

    /**
     * Starting at UNKNOWN makes the first switchCalendarMode(DAY) call in onCreate differ from
     * hubMode, so it builds and shows a fragment.
     */
    private CalendarHubMode hubMode = CalendarHubMode.UNKNOWN;


    public enum CalendarHubMode {
        DAY, WEEK, MONTH, UNKNOWN
    }

    /**
     * - - -
     * public variables
     * - - -
     */

    public RadioRealButtonGroup segmentedController;

    /**
     * Index 2 is the month button, the same position that the click listener maps to MONTH.
     */
    public void activateMonth() {
        View monthButton = segmentedController.getChildAt(2);
        monthButton.setEnabled(true);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the application's locale before the activity uses it, so
        // that resources resolve in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    public void deactivateMonth() {
        View monthButton = segmentedController.getChildAt(2);
        monthButton.setEnabled(false);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Request 200 returns an edited item under the "result" extra, which is passed to the
            // details fragment found by its tag; the detach and attach rebuild that fragment's
            // view, and commitAllowingStateLoss keeps the commit from throwing if the state is
            // already saved.
            if(requestCode == 200) {
                ActivityFeedItem aT = (ActivityFeedItem) (data.getSerializableExtra("result"));
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ActivityCalendarDetailsFragment");

                if(fragment instanceof CalendarDetailsFragment) {
                    ((CalendarDetailsFragment) fragment).updateActivity(aT);
                    getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
                }
            }
            // Request 201 discards the cached data and reloads the same window of 100 days on
            // either side of today; the flag then makes requestedCalendarContentReady refresh the
            // current view rather than jump back to the day view.
            if(requestCode == 201) {
                startSpinner();
                CalendarDayManager.instance(this).resetManager();
                CalendarDayManager.instance(this).requestDayInterval(DateUtil.addDays(-100, new Date()), DateUtil.addDays(100, new Date()),this);
                fromActivityCallback = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means this press closes the activity, so the manager's cached data
        // is reset first.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            CalendarDayManager.instance(this).resetManager();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_calendar);

        ViewUtils.setActivityLanguage(this);

        loadingBar = findViewById(R.id.fragment_details_progress);
        // Stays visible until the manager reports ready or failed.
        loadingBar.setVisibility(View.VISIBLE);

        segmentedController = findViewById(R.id.fragment_calendar_segment);

        for(RadioRealButton b : segmentedController.getButtons()) {
            b.setTypeface(NBStyle.Weight.light.typeface());
        }

        // Shows the day view right away, before any data arrives; when the ready callback later
        // calls switchCalendarMode(DAY), the mode already matches, so it only refreshes that
        // fragment.
        segmentedController.setPosition(0);
        switchCalendarMode(CalendarHubMode.DAY);

        segmentedController.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int position) {
                // Positions 0, 1 and 2 match the setPosition calls in switchCalendarMode for DAY,
                // WEEK and MONTH.
                if(position == 0) {
                    switchCalendarMode(CalendarHubMode.DAY);
                } else if(position == 1) {
                    switchCalendarMode(CalendarHubMode.WEEK);
                } else if(position == 2) {
                    switchCalendarMode(CalendarHubMode.MONTH);
                }
            }
        });


        btnFilter = findViewById(R.id.fragment_calendar_filter_button);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });


        // The result arrives through requestedCalendarContentReady or
        // requestedCalendarContentFailed, which hide the loading bar shown above.
        CalendarDayManager.instance(this).requestDayInterval(DateUtil.addDays(-100, new Date()), DateUtil.addDays(100, new Date()),this);


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        CalendarDayManager.instance(this).resetManager();
    }

    public void refresh() {
        // recreate runs onCreate again, which shows the loading bar and requests the day window
        // anew.
        recreate();
    }

    @Override
    public void requestedCalendarContentFailed() {
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void requestedCalendarContentReady() {
        loadingBar.setVisibility(View.GONE);
        switchCalendarMode(CalendarHubMode.DAY);
    }

    public void startSpinner() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void stopSpinner() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Builds a new fragment only when the mode changes and no reload flag is set; otherwise it
     * refreshes the current fragment. Example: the week view is shown and request 201 reloads
     * data, so the ready callback passes DAY, the flag is true, and the week fragment is refreshed
     * while hubMode stays WEEK.
     */
    public void switchCalendarMode(CalendarHubMode hMode) {
        if(hubMode != hMode && !fromActivityCallback) {
            CalendarHubFragment hubFragment = null;
            BaseFragment fragment = null;

            switch (hMode) {
                case DAY:
                    hubMode = CalendarHubMode.DAY;
                    fragment = CalendarDayFragment.newInstance(this);
                    hubFragment = (CalendarHubFragment) fragment;
                    segmentedController.setPosition(0);
                    break;
                case WEEK:
                    hubMode = CalendarHubMode.WEEK;
                    fragment = CalendarWeekFragment.newInstance(this);
                    hubFragment = (CalendarHubFragment) fragment;
                    segmentedController.setPosition(1);
                    break;
                case MONTH:
                    hubMode = CalendarHubMode.MONTH;
                    fragment = CalendarMonthFragment.newInstance(this);
                    hubFragment = (CalendarHubFragment) fragment;
                    segmentedController.setPosition(2);
                    break;
            }

            // replace is used without addToBackStack, so the back button does not step through
            // earlier modes.
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.calendar_hub_container, fragment);
            transaction.commit();

            currentCalendarFragment = hubFragment;
            hubFragment.activatedFromHub();
        } else {
            fromActivityCallback = false;
            currentCalendarFragment.refreshHubFragment();
        }

    }


    /**
     * Builds a new dialog on every call and reads the current filter state from the manager to set
     * up its pager and grid.
     */
    private void showFilter() {
        final boolean multipleChildren;
        final Dialog dialog = new Dialog(CalendarHubActivity.this);
        dialog.setContentView(R.layout.calendar_filter_layout);
        // With more than one child, the dots include one extra position for all children, so the
        // dot count is the number of children plus one.
        if(Profile.getInstance().getChildList().size() > 1) {
            multipleChildren = true;
        } else {
            multipleChildren = false;
        }


        pager = dialog.findViewById(R.id.pickup_pager);
        dotHolder = dialog.findViewById(R.id.pickup_pager_dotholder);
        background = dialog.findViewById(R.id.calendar_filter_background);

        PickupChildPager pickupChildPager = new PickupChildPager(CalendarHubActivity.this, Profile.getInstance().getChildList(), true, 600);

        pager.setAdapter(pickupChildPager);

        if(multipleChildren) {
            // Opens the pager at the index the manager reports, so reopening the dialog shows the
            // last choice.
            int filterChild = CalendarDayManager.instance(this).childFilterIndexToShow();

            ViewUtils.changeDot(Profile.getInstance().getChildList().size() + 1,dotHolder, filterChild, true);
            pager.setCurrentItem(filterChild);
        } else {
            ViewUtils.changeDot(Profile.getInstance().getChildList().size(),dotHolder, 0, true);
        }


        background.setImageResource(ViewUtils.getBackgroundPicture());

        filterGrid = dialog.findViewById(R.id.calendar_filter_gridview);
        // Clearing the adapter before setting a new one drops any views the grid held from before.
        filterGrid.setAdapter(null);
        filterGrid.setAdapter(new FilterItemAdaptor(this));

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 selects every child in the filter. With only one child the dot count is
                // just the child count.
                if(position == 0) {
                    if(multipleChildren) {
                        ViewUtils.changeDot(Profile.getInstance().getChildList().size() + 1,dotHolder, position, true);
                    } else {
                        ViewUtils.changeDot(Profile.getInstance().getChildList().size(),dotHolder, position, true);
                    }
                    CalendarDayManager.instance(CalendarHubActivity.this).clearFilterChildred();
                    CalendarDayManager.instance(CalendarHubActivity.this).addFilterChildAsSelected(Profile.getInstance().getChildList());
                } else {
                    // Any other page selects one child at position minus one. Example: with three
                    // children there are four dots, and page 2 selects the child at list index 1.
                    ViewUtils.changeDot(Profile.getInstance().getChildList().size() + 1,dotHolder, position, true);
                    CalendarDayManager.instance(CalendarHubActivity.this).clearFilterChildred();
                    CalendarDayManager.instance(CalendarHubActivity.this).addFilterChildAsSelected((Child) Profile.getInstance().getChildList().get(position - 1));
                }

                // Runs after either branch so the button icon and the shown calendar reflect the
                // new child filter.
                updateFilterButtonIcon();
                currentCalendarFragment.filterChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        pager.addOnPageChangeListener(pageChangeListener);

        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // greys out the icon when its type gets deactivated, then toggles the type

                CalendarItemType type  = (CalendarItemType)parent.getAdapter().getItem(position);
                // The icon style is picked from the state read before the toggle below: an
                // activated type gets full colour and opacity, and any other type gets saturation
                // 0 and alpha 0.3.
                if(CalendarDayManager.instance(CalendarHubActivity.this).isFilterTypeActivated(type)) {
                    ImageView v = view.findViewById(R.id.calendar_filter_item_icon);
                    v.setColorFilter(null);
                    v.setAlpha(1f);
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter cF = new ColorMatrixColorFilter(matrix);

                    ImageView v = view.findViewById(R.id.calendar_filter_item_icon);
                    v.setColorFilter(cF);
                    v.setAlpha(0.3f);
                }

                // The toggle runs after the styling, then the button icon and the current fragment
                // are updated in the same order as for a page change.
                CalendarDayManager.instance(CalendarHubActivity.this).toggleFilterType(type);
                updateFilterButtonIcon();
                currentCalendarFragment.filterChanged();

            }
        });

        dialog.show();
    }


    /**
     * The button shows the on icon whenever the manager reports that any child or type filter is
     * active.
     */
    private void updateFilterButtonIcon() {
        if(CalendarDayManager.instance(this).isAnyFilterActive()) {
            btnFilter.setImageResource(R.drawable.calendar_filter_icon_on);
        } else {
            btnFilter.setImageResource(R.drawable.calendar_filter_icon_off);
        }
    }

}
