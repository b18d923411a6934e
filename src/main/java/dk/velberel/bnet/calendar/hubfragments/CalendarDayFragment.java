/*
 * Shows the calendar items of one day: a ViewPager of dates on top and a list of items below.
 * Choosing a date stores it in CalendarDayManager as both selected and current date, then fills
 * the list from the manager's cache, or starts the hub's spinner and asks the manager to load the
 * day with this fragment as listener. When loading finishes, requestedCalendarContentReady runs
 * the date selection again to show the loaded items. Clicking an item opens a screen chosen by its
 * type; playdates and parent dialogs first fetch their full data over the network.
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
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.CalendarDetailsFragment;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.interfaces.DateSelectedListener;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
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
import java.util.Date;
import java.util.List;

public class CalendarDayFragment extends BaseFragment implements CalendarDayAdapter.OnItemClick, CalendarDayManagerListener, CalendarHubFragment {
	private View view;

	private CalendarHubActivity ctx;

	private ViewPager datePicker;
	private DatePagerAdapter adapterDatePicker;

	private TextView filter;
	private TextView btnWeek;
	private TextView btnMonth;
	private TextView btnDay;

	private List<BaseCalendarItem> list = new ArrayList<>();
	private EmptyRecyclerView recycleViewCalendarItems;
	private CalendarDayAdapter adapterRecycleViewCalendarItems;
	private TextView txtDatePickerText;
	private LinearLayoutManager mLayoutManager;
	private int lastPage = 0;


	/**
	 * Called by CalendarDayManager after requestDay succeeds; re-running handleDateSelect with the
	 * stored selected date refills the list, through the cached branch once the day is cached.
	 */
	@Override
	public void requestedCalendarContentReady() {
		ctx.stopSpinner();
		handleDateSelect(CalendarDayManager.instance(ctx).getSelectedDate());
	}


	/**
	 * On failure only the spinner stops, so the list keeps whatever it showed before.
	 */
	@Override
	public void requestedCalendarContentFailed() {
		ctx.stopSpinner();
	}


	/**
	 * The getRealView method builds the fragment view.
	 * It initializes the design an instanciate the adapters + the logic of the fragment
	 * @param inflater layout inflater
	 * @param container parent container that will contain view
	 * @param savedInstanceState bundle previous state
	 * @return the current view
	 */
	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built once and kept in a field, so later calls return the same view with its
		// adapters and pager position intact and only reapply the label style.
		if (view == null) {

			/** Initialize view and ctx activity */
			view = inflater.inflate(R.layout.fragment_calendar_day, container, false);
			// Replaces the ctx set by newInstance with the hosting context; this cast fails unless
			// the fragment is hosted by a CalendarHubActivity.
			ctx = (CalendarHubActivity) getContext();

			recycleViewCalendarItems = view.findViewById(R.id.fragment_calendar_items_list_view);
			txtDatePickerText = view.findViewById(R.id.fragment_calendar_datepicker_txtDate);

			adapterRecycleViewCalendarItems = new CalendarDayAdapter(list, getContext());
			recycleViewCalendarItems.setHasFixedSize(true);
			mLayoutManager = new LinearLayoutManager(getActivity());
			recycleViewCalendarItems.setLayoutManager(mLayoutManager);
			recycleViewCalendarItems.setAdapter(adapterRecycleViewCalendarItems);
			adapterRecycleViewCalendarItems.setOnItemClickedListener(this);

			datePicker = view.findViewById(R.id.fragment_calendar_day_view_pager);

			adapterDatePicker = new DatePagerAdapter(getActivity(), new DateSelectedListener() {

				@Override
				public void dateSelected(Date date) {
					handleDateSelect(date);
					updateTextLabel(date);
					// Puts the pager back on the same fixed page after every selection; the chosen
					// date is kept in CalendarDayManager rather than read from the pager position.
					datePicker.setCurrentItem(1073741823, false); // IMPORTANT -> CIRCULAR SCROLL LIKE INFINITE
				}

				@Override
				public void datesLoaded(List<Date> dates) {
				}

			});

			datePicker.setAdapter(adapterDatePicker);
			datePicker.setCurrentItem(1073741823, false); // IMPORTANT -> CIRCULAR SCROLL LIKE INFINITE
			datePicker.setOffscreenPageLimit(0);

			/** Fill items with content */
			adapterRecycleViewCalendarItems.clear();
			// Fills the list from whatever the manager already holds for the stored selected date;
			// no request is made here, loading happens only through handleDateSelect.
			addDataFromFetch();
			updateTextLabel(CalendarDayManager.instance(ctx).getSelectedDate());


		}

		NBStyle.textView(txtDatePickerText, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_light_background);
		return view;

	}

	/**
	 * The filterChanged method is a override from the CalendarDayManagerListener
	 * The method will query the new filtered items and update the List view
	 */
	@Override
	public void filterChanged() {
		// Re-reads the selected day's items with the new filter applied; nothing is requested from
		// the network here.
		addDataFromFetch();
	}


	/**
	 * The updateTextLabel method updates the label of the calendar day with the new data
	 * @param date the date parameter is set on a click to the new pressed day
	 */
	private void updateTextLabel(Date date) {
		if (txtDatePickerText != null) {
			txtDatePickerText.setText(DateUtil.datePickerDateString(date, "EEEE, d MMMM yyyy", false));
		}

	}


	@Override
	public void activatedFromHub() {
	}


	/**
	 * Selects the given date and shows its items, requesting the day first if it is not cached yet
	 */
	private void handleDateSelect(Date date) {

		// Selected and current date are set to the same day, so addDataFromFetch (selected date)
		// and updateDataFromFetch (current date) show the same day afterwards.
		CalendarDayManager.instance(ctx).setSelectedDate(date);
		CalendarDayManager.instance(ctx).setCurrentDate(date);
		updateTextLabel(date);

		// Check if data is loaded
		if (CalendarDayManager.instance(ctx).hasDateBeenCached(date)) {
			addDataFromFetch();
		} else {
			ctx.startSpinner();
			// The result arrives through requestedCalendarContentReady or
			// requestedCalendarContentFailed, and both stop the spinner started above.
			CalendarDayManager.instance(ctx).requestDay(date, this);
		}

	}


	@Override
	public void itemClicked(final BaseItemView view, final int position) {

		final BaseCalendarItem item;
		// One details fragment is built up front and given the clicked item; only the types that
		// open it in the activity layout use it.
		final CalendarDetailsFragment fragment = new CalendarDetailsFragment();

		item = adapterRecycleViewCalendarItems.getItem(position);
		fragment.bci = item;

		/**
		 * Switch the type of calendar item pressed
		 */

		switch (adapterRecycleViewCalendarItems.getItem(position).itemType) {

			// Types without a case here, such as CheckinStatus and SleepRegistration, do nothing
			// when clicked.
			case Activity:
				// Only the Activity case tags the transaction, so this details fragment can later
				// be found by that tag.
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_entire_layout, fragment, "ActivityCalendarDetailsFragment")
						.addToBackStack(null)
						.commit();
				break;

			case Invitation:
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_entire_layout, fragment)
						.addToBackStack(null)
						.commit();
				break;

			case Diary:
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_entire_layout, fragment)
						.addToBackStack(null)
						.commit();
				break;

			case MealPlan:
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_entire_layout, fragment)
						.addToBackStack(null)
						.commit();
				break;

			case Playdate:
				// The playdate is fetched by id before anything opens; on error nothing is shown.
				new VolleyFeedHandles(getActivity()).getPlaydate(item.Id, new NetworkListener<PlaydateInvitation>() {

					@Override
					public void acceptResponse(PlaydateInvitation item1) {

						// The fetched invitation takes the list item's start date and recipients,
						// and the first recipient becomes relavantFor, which needs at least one
						// recipient id.
						item1.publishDate = item.startDate;
						item1.recipientUserIds = item.getRecipientIds();
						item1.relavantFor = item.getRecipientIds()[0];

						PlaydateFragment fragment = PlaydateFragment.newInstance();
						fragment.playdateItem = item1;
						// The response can arrive after the fragment has left its activity, in
						// which case the transaction is skipped.
						if (getActivity() == null) {
							return;
						}
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.activity_entire_layout, fragment)
								.addToBackStack(null)
								.commit();
					}

					@Override
					public void onError(String error, int responseCode, byte[] responseBody) {
					}

				});
				break;

			case ParentDialog:
				// Parent dialogs open ConferenceActivity instead of a fragment, started from the
				// hub activity with request code 201, so any result goes to the hub activity's
				// onActivityResult.
				new VolleyFeedHandles(getActivity()).getConference(item.Id, new NetworkListener<ConferenceFeedItem>() {

					@Override
					public void acceptResponse(ConferenceFeedItem conferenceItem) {

						conferenceItem.recipientUserIds = item.getRecipientIds();
						Intent intent = new Intent(ctx, ConferenceActivity.class);
						intent.putExtra("item", conferenceItem);
						ctx.startActivityForResult(intent, 201);

					}

					@Override
					public void onError(String error, int responseCode, byte[] responseBody) {
					}

				});
				break;

			case HealthStatus:
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_entire_layout, fragment)
						.addToBackStack(null)
						.commit();
				break;

			case DailyMessage:
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_entire_layout, fragment)
						.addToBackStack(null)
						.commit();
				break;

		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void normalResume() {
	}


	public void init() {
	}


	private void addDataFromFetch() {

		// Reads the selected date's filtered items; unlike updateDataFromFetch it does not call
		// notifyDataSetChanged itself.
		List<BaseCalendarItem> current = CalendarDayManager.instance(ctx).getItemsForSelectedDateWithFilter();

		if (adapterRecycleViewCalendarItems != null) {
			adapterRecycleViewCalendarItems.clear();
			adapterRecycleViewCalendarItems.addItems(current);
		}

	}


	@Override
	public void refreshHubFragment() {
		// The hub's refresh goes through the current date rather than the selected one;
		// handleDateSelect keeps the two equal.
		updateDataFromFetch();
	}


	public static CalendarDayFragment newInstance(CalendarHubActivity ctx) {
		CalendarDayFragment f = new CalendarDayFragment();
		// ctx is set here so the fragment has its activity before getRealView runs, which assigns
		// it again from getContext.
		f.ctx = ctx;
		f.init();
		return f;
	}


	private void updateDataFromFetch() {

		// Same as addDataFromFetch but for the current date, followed by an explicit full refresh
		// of the list.
		List<BaseCalendarItem> current = CalendarDayManager.instance(ctx).getItemsForCurrentDateWithFilter();

		if (adapterRecycleViewCalendarItems != null) {
			adapterRecycleViewCalendarItems.clear();
			adapterRecycleViewCalendarItems.addItems(current);
			adapterRecycleViewCalendarItems.notifyDataSetChanged();
		}

	}


}
