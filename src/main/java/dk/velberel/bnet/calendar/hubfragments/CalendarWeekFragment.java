/*
 * Shows a week of calendar items as one list under a pager of week pages, with a header before
 * each day that has items. Paging to a week collects the dates of that page's day views into
 * arrDatesVisible, relabels the week and asks the shared CalendarDayManager for that date range.
 * The manager then calls requestedCalendarContentReady, which checks that the range is cached and
 * rebuilds the list from it. When the hub activates the fragment or its filter changes, the pager
 * is reset and the week is rebuilt from the manager's selected date. Tapping an item opens a
 * details fragment or, for conferences and playdates, first fetches the full item over the
 * network.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.CalendarDayView;
import dk.velberel.bnet.calendar.CalendarDetailsFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.CalendarWeekManagerListener;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.util.CalendarDayAdapter;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.calendar.util.DatePagerAdapter;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarWeekFragment extends BaseFragment implements CalendarDayAdapter.OnItemClick, CalendarDayManagerListener, CalendarWeekManagerListener, CalendarHubFragment {


    /**
     * Inflated once in getRealView and reused on later calls, so the listeners and adapters set up
     * there are created only once per fragment instance.
     */
    private View view;
    private ViewPager datePicker;
    private DatePagerAdapter adaptorDatePicker;
    /**
     * Used for the CalendarDayManager singleton, string lookups and starting the conference
     * activity; set either by newInstance or in onCreate.
     */
    private CalendarHubActivity ctx;
    private EmptyRecyclerView recycleViewCalendarItems;
    private CalendarDayAdapter adapterCalendarDayItems;
    private TextView btnDay;
    private TextView btnWeek;
    private TextView btnMonth;
    private TextView filter;

    /**
     * Dates of the week being shown, in day order; the first and last entries are the bounds of
     * every range requested from or checked against CalendarDayManager.
     */
    private List<Date> arrDatesVisible = new ArrayList<>();
    /**
     * Backing list given to the adapter when it is built; later updates go through the adapter's
     * clear and addItems rather than through this field.
     */
    private List<BaseCalendarItem> arrBaseCalendarItems;

    private LinearLayoutManager mLayoutManager;
    private TextView txtDatePickerText;


    public CalendarWeekFragment() {
        arrBaseCalendarItems = new ArrayList<>();
    }

    /**
     * Rebuilds the list from items the manager already holds and requests nothing. For dates Mon
     * to Sun with two items on Tuesday and one on Thursday, the list becomes a Tuesday header, two
     * items, a Thursday header and one item: five rows. Days with no items get no header.
     */
    private void addDataFromFetch() {
        List<BaseCalendarItem> arrItemsToAdd = new ArrayList<>();

        List<BaseCalendarItem> weekItems;

        for (Date currentDateRequestedInInterval : this.arrDatesVisible) {

            weekItems = null;

            weekItems = CalendarDayManager.instance(ctx).getItemsForDateWithFilter(currentDateRequestedInInterval);

            if (weekItems.size() > 0) {
                SectionCalendarItem dateHeader = new SectionCalendarItem();
                dateHeader.dateForHeader = currentDateRequestedInInterval;
                dateHeader.itemType = CalendarItemType.SectionHeader;
                arrItemsToAdd.add(dateHeader);
                arrItemsToAdd.addAll(weekItems);
            }
        }

        // Before the view exists there is no adapter, so the built rows are dropped; a later call
        // after getRealView fills the list.
        if (this.adapterCalendarDayItems != null) {
            adapterCalendarDayItems.clear();
            adapterCalendarDayItems.addItems(arrItemsToAdd);
            adapterCalendarDayItems.notifyDataSetChanged();
        }
    }


    /**
     * Shows the visible week's items when the whole range is cached, otherwise requests it; the
     * manager's ready callback comes back here and finds it cached. With no visible dates nothing
     * happens.
     */
    private void handleDateSelect() {

        if (arrDatesVisible.size() > 0) {
            boolean cached = CalendarDayManager.instance(ctx).hasDateIntervalBeenCached(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() - 1));

            if (!cached) {
                CalendarDayManager.instance(ctx).requestDayInterval(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() - 1), this);
            } else {
                addDataFromFetch();
            }
        }

    }


    /**
     * The hub activity is stored directly on the fragment; an instance rebuilt by the system
     * without this factory takes it from its host activity in onCreate.
     */
    public static CalendarWeekFragment newInstance(CalendarHubActivity ctx) {

        CalendarWeekFragment calendarWeekFragment = new CalendarWeekFragment();
        calendarWeekFragment.ctx = ctx;
        calendarWeekFragment.init();

        return calendarWeekFragment;
    }

    /**
     * The label is the localized week prefix, a space, then the number from DateUtil.weekNumber
     * for the given date.
     */
    private void updateWeekLabel(Date date) {

        final String weekNumber = DateUtil.weekNumber(date);
        String labelPrefixtWeek = ctx.getString(R.string.calendar_hub_week);

        String labelWeek = labelPrefixtWeek + " " + weekNumber;
        this.txtDatePickerText.setText(labelWeek);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a hub activity set by the factory; only a fragment rebuilt without it takes the
        // host, and only when the host is a CalendarHubActivity.
        if (ctx == null && getActivity() instanceof CalendarHubActivity) {
            ctx = (CalendarHubActivity) getActivity();
        }
    }

    @Override
    public void activatedFromHub() {
        // Each activation rebuilds the week around the manager's current selected date, not the
        // page the user last left.
        filterChanged();
    }

    @Override
    public void filterChanged() {

        // Before the view is created the pager is missing, so the week is not rebuilt and only the
        // existing dates are loaded.
        if (this.datePicker != null && this.adaptorDatePicker != null) {
            // Setting the adapter again puts the pager on page 0, so it goes back to the middle
            // page before the dates are built, as its onPageSelected clears them.
            datePicker.setAdapter(adaptorDatePicker);
            datePicker.setCurrentItem(1073741823, false);
            // Whatever onPageSelected collected while the pager moved is discarded and replaced by
            // the week built below.
            arrDatesVisible.clear();

            Calendar calHeaderDateCal = Calendar.getInstance(Config.locale);
            calHeaderDateCal.setTime(CalendarDayManager.instance(ctx).getSelectedDate());

            int daysToEvaluate = 7;
            // Moves to Monday within the week as the Config.locale calendar defines it; with weeks
            // starting on Monday, a Wednesday becomes the Monday two days earlier, and the loop
            // adds 0 to 6 days for Monday through Sunday.
            calHeaderDateCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            for (int i = 0; i < daysToEvaluate; i++) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(calHeaderDateCal.getTime());

                cal.add(Calendar.DATE, i);

                Date visibleDate = cal.getTime();

                arrDatesVisible.add(visibleDate);
            }

            updateWeekLabel(CalendarDayManager.instance(ctx).getSelectedDate());
        }
        // Runs even when the pager is not ready, so a filter change still reloads whatever range
        // is already visible.
        handleDateSelect();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        if (view == null) {
            view = (View) inflater.inflate(
                    R.layout.fragment_calendar_week, container, false);

            recycleViewCalendarItems = (EmptyRecyclerView) view.findViewById(R.id.fragment_calendar_items_list_view);

            txtDatePickerText = view.findViewById(R.id.fragment_calendar_datepicker_txtDate);
            NBStyle.textView(txtDatePickerText, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_light_background);


            // The adapter exists before the pager is set up, because page selection and the
            // datesLoaded callback both end in addDataFromFetch, which needs it.
            adapterCalendarDayItems = new CalendarDayAdapter(this.arrBaseCalendarItems, getContext());
            recycleViewCalendarItems.setHasFixedSize(true);

            mLayoutManager = new LinearLayoutManager(getActivity());

            recycleViewCalendarItems.setLayoutManager(mLayoutManager);
            recycleViewCalendarItems.setAdapter(adapterCalendarDayItems);
            adapterCalendarDayItems.setOnItemClickedListener(this);


            datePicker = (ViewPager) view.findViewById(R.id.fragment_calendar_week_view_pager);
            datePicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    arrDatesVisible.clear();
                    ViewGroup activeDate = adaptorDatePicker.getItemFromPosition(position);

                    if (activeDate != null) {

                        for (int i = 0; i < activeDate.getChildCount(); i++) {
                            CalendarDayView itemAt = (CalendarDayView) activeDate.getChildAt(i);

                            Date date = itemAt.getDate();
                            arrDatesVisible.add(date);
                        }

                        updateWeekLabel(arrDatesVisible.get(0));

                        // Always requests the range, even if cached; the ready callback then
                        // rebuilds the list through handleDateSelect.
                        CalendarDayManager.instance(ctx).requestDayInterval(arrDatesVisible.get(0), arrDatesVisible.get(arrDatesVisible.size() - 1), CalendarWeekFragment.this);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            adaptorDatePicker = new DatePagerAdapter(getActivity(), new DateSelectedListener() {
                @Override
                public void dateSelected(Date date) {

                }

                @Override
                public void datesLoaded(List<Date> datesLoaded) {
                    arrDatesVisible.addAll(datesLoaded);
                    addDataFromFetch();
                }
            });

            adaptorDatePicker.isDateSelectionAvaliable = false;

            datePicker.setAdapter(adaptorDatePicker);
            // Start in the middle of the pager so the user can page both ways
            datePicker.setCurrentItem(1073741823, false);
            datePicker.setOffscreenPageLimit(0);

            adapterCalendarDayItems.clear();

            // Set header date for stated date
            updateWeekLabel(CalendarDayManager.instance(ctx).getSelectedDate());
        }


        return view;
    }


    /**
     * Gives the fragment a fresh, empty list of visible dates; newInstance calls it right after
     * construction.
     */
    public void init() {
        this.arrDatesVisible = new ArrayList<>();
    }

    @Override
    public void itemClicked(BaseItemView itemView, int itemPosition) {

        CalendarDetailsFragment fragCalendarDetails = new CalendarDetailsFragment();

        BaseCalendarItem calItem = adapterCalendarDayItems.getItem(itemPosition);
        fragCalendarDetails.bci = calItem;

        switch (adapterCalendarDayItems.getItem(itemPosition).itemType) {
            case Activity:
                // Only this type tags the details fragment, so it can be found later by that tag.
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragCalendarDetails, "ActivityCalendarDetailsFragment").addToBackStack(null).commit();
                break;
            case Diary:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragCalendarDetails).addToBackStack(null).commit();
                break;
            case Invitation:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragCalendarDetails).addToBackStack(null).commit();
                break;
            case DailyMessage:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragCalendarDetails).addToBackStack(null).commit();
                break;
            case MealPlan:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragCalendarDetails).addToBackStack(null).commit();
                break;
            case HealthStatus:
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragCalendarDetails).addToBackStack(null).commit();
                break;
            case ParentDialog:

                final BaseCalendarItem item = calItem;

                // The conference is fetched by the item's Id, then given the calendar item's
                // recipient IDs before ConferenceActivity starts for result with request code 201
                // from the hub activity.
                new VolleyFeedHandles(getActivity()).getConference(calItem.Id, new NetworkListener<ConferenceFeedItem>() {
                    @Override
                    public void acceptResponse(ConferenceFeedItem conferenceItem) {
                        conferenceItem.recipientUserIds = item.getRecipientIds();

                        Intent conference = new Intent(ctx, ConferenceActivity.class);
                        conference.putExtra("item", conferenceItem);
                        ctx.startActivityForResult(conference, 201);
                    }

                    @Override
                    public void onError(String message, int code, byte[] data) {

                    }
                });

                break;
            case Playdate:

                final BaseCalendarItem itemPlaydateUID = calItem;

                new VolleyFeedHandles(getActivity()).getPlaydate(calItem.Id, new NetworkListener<PlaydateInvitation>() {
                    @Override
                    public void acceptResponse(PlaydateInvitation playdateItem) {

                        // The fetched playdate takes its publish date and recipients from the
                        // calendar item, and is marked relevant for the first recipient ID.
                        playdateItem.publishDate = itemPlaydateUID.startDate;
                        playdateItem.recipientUserIds = itemPlaydateUID.getRecipientIds();
                        playdateItem.relavantFor = itemPlaydateUID.getRecipientIds()[0];

                        PlaydateFragment fragPlaydate = PlaydateFragment.newInstance();
                        fragPlaydate.playdateItem = playdateItem;
                        // The response may arrive after the fragment has left its activity; the
                        // fragment is then not shown.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_entire_layout, fragPlaydate).addToBackStack(null).commit();
                    }

                    @Override
                    public void onError(String message, int code, byte[] data) {

                    }
                });


                break;
            default:
                break;
        }
    }


    @Override
    public void requestedCalendarContentReady() {
        handleDateSelect();
    }

    @Override
    public void requestedCalendarContentFailed() {

    }


    @Override
    public void requestedCalendarWeekContentReady() {

    }

    @Override
    public void normalResume() {

    }

    @Override
    public void refreshHubFragment() {
        addDataFromFetch();
    }
}
