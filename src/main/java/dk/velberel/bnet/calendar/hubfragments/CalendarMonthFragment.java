/*
 * Shows a month calendar marked with the event days CalendarDayManager reports. It keeps one date
 * inside the displayed month; paging back or forward rolls that date by a month, makes it the
 * selected date, and, when the month's first-to-last range is not yet cached, starts the spinner
 * and requests a day from the manager. When the request succeeds the markers are reloaded; tapping
 * a day selects it and switches the hub to day mode.
 */
package dk.velberel.bnet.calendar.hubfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class CalendarMonthFragment extends BaseFragment implements CalendarDayManagerListener, CalendarHubFragment {

	private CalendarView calendarView;
	private View view;
	private CalendarHubActivity ctx;
	/**
	 * Any date in the displayed month; only its month matters, since page changes roll it by one
	 * month and checkCachedData derives the month's first and last dates from it.
	 */
	private Date randomDateInCurrentMonth;


	@Override
	public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_calendar_month, container, false);
			ctx = (CalendarHubActivity) getActivity();
			calendarView = view.findViewById(R.id.calendarView);

			try {

				calendarView.setDate(CalendarDayManager.instance(ctx).getSelectedDate());

				// Hold date for new calendar month page
				randomDateInCurrentMonth = CalendarDayManager.instance(ctx).getSelectedDate();

			} catch (Exception e) {
				e.getLocalizedMessage();
			}

			calendarView.setOnDayClickListener(new OnDayClickListener() {

				@Override
				public void onDayClick(EventDay eventDay) {
					Calendar day = eventDay.getCalendar();
					CalendarDayManager.instance(ctx).setSelectedDate(day.getTime());
					// The day view reads the selected date set just above, so the date must be
					// stored before the mode switch.
					ctx.switchCalendarMode(CalendarHubActivity.CalendarHubMode.DAY);
				}

			});

			calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {

				@Override
				public void onChange() {

					// For example a date in March rolls back to February; this relies on the field
					// still holding a date in the month shown before the page change.
					Date date = DateUtil.rollMonth(randomDateInCurrentMonth, -1);
					checkCachedData(date);

				}

			});

			calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {

				@Override
				public void onChange() {

					Date date = DateUtil.rollMonth(randomDateInCurrentMonth, 1);
					checkCachedData(date);

				}

			});


		}

		return view;

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the event markers once the activity exists, using whatever the manager already
		// holds.
		filterChanged();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void activatedFromHub() {
		checkCachedData(CalendarDayManager.instance(ctx).getSelectedDate());
	}


	private void checkCachedData(Date date) {

		// Does nothing while ctx is null, so no date is stored and no request is made.
		if (ctx != null) {

			// The rolled date also becomes the manager's selected date, so other hub views see it.
			randomDateInCurrentMonth = date;
			CalendarDayManager.instance(ctx).setSelectedDate(randomDateInCurrentMonth);

			Date firstDate = DateUtil.firstDateInMonth(randomDateInCurrentMonth);
			Date lastDate = DateUtil.lastDateInMonth(randomDateInCurrentMonth);
			Boolean cached = CalendarDayManager.instance(ctx).hasDateIntervalBeenCached(firstDate, lastDate);

			// Only one day is requested even when the range is uncached: the last date if the
			// first is already cached, otherwise the first date.
			if (!cached) {

				ctx.startSpinner();

				if (CalendarDayManager.instance(ctx).hasDateBeenCached(firstDate)) {
					CalendarDayManager.instance(ctx).requestDay(lastDate, this);
				}
				else if (CalendarDayManager.instance(ctx).hasDateBeenCached(lastDate)) {
					CalendarDayManager.instance(ctx).requestDay(firstDate, this);
				}
				else {
					CalendarDayManager.instance(ctx).requestDay(firstDate, this);
				}

			}

		}

	}


	@Override
	public void requestedCalendarContentReady() {
		ctx.stopSpinner();
		// Redraws the event markers from the manager after the request succeeds.
		filterChanged();
	}


	@Override
	public void refreshHubFragment() {
	}


	@Override
	public void requestedCalendarContentFailed() {
		ctx.stopSpinner();
	}


	@Override
	public void filterChanged() {
		calendarView.setEvents(CalendarDayManager.instance(ctx).getEventDays());
	}


	@Override
	public void normalResume() {
	}


	public void init() {
	}


	public static CalendarMonthFragment newInstance(CalendarHubActivity ctx) {
		CalendarMonthFragment f = new CalendarMonthFragment();
		f.ctx = ctx;
		f.init();
		return f;
	}

}
