/*
 * Row view holder for one week of a rolling schedule: it shows the week title and, when this week
 * is the current position in the cycle, a label with this week's week-of-year number. It exposes
 * the main and background containers so the swipe callback can slide one and size the other, and
 * resetView restores both after a gesture.
 */
package dk.velberel.bnet.area.attendance.old.models;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.PickupRollingFragment;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Calendar;
import java.util.Locale;

public class ScheduleWeekItem extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

	private final TextView title;
	private final TextView current;
	private final RelativeLayout main;
	private final RelativeLayout background;
	private final Context mContext;
	public final ImageView drag;
	public final ImageView arrow;
	private int totalWeeks;

	public ScheduleWeekItem(View itemView, Context context) {
		super(itemView);
		mContext = context;

		title = (TextView) itemView.findViewById(R.id.rolling_week_title);
		current = (TextView) itemView.findViewById(R.id.rolling_week_current);
		drag = (ImageView) itemView.findViewById(R.id.rolling_week_drag);
		arrow = (ImageView) itemView.findViewById(R.id.rolling_week_item_arrow);
		main = (RelativeLayout) itemView.findViewById(R.id.rolling_week_main);
		background = (RelativeLayout) itemView.findViewById(R.id.rolling_week_background);

		NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
		NBStyle.textView(current, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
	}

	public View getBackground() {
		return background;
	}

	public View getMainContainer() {
		return main;
	}

	/**
	 * Hides the drag handle, shows the arrow and aligns the title to the left. It needs
	 * schedule.RecurringAttendance with a FromDate, and totalWeeks must not be zero or the modulo
	 * throws ArithmeticException.
	 */
	public void init(ScheduleWeeks week, Schedule schedule, int totalWeeks, PickupRollingFragment.OnStartDragListener dragListener, int weekCycle) {
		drag.setVisibility(View.INVISIBLE);
		arrow.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) title.getLayoutParams();
		titleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		final Locale locale = Config.locale;
		final Calendar now = Calendar.getInstance(locale);
		final Calendar from = Calendar.getInstance(locale);
		from.setTime(schedule.RecurringAttendance.FromDate);

		// Both dates are moved to the first day of their own week, so the week count depends only
		// on which weeks they fall in, not on the weekday.
		now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek());
		from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());

		// Position of the current week within the rolling cycle, counted from the schedule start
		final int currentWeek = ViewUtils.getWeeksBetween(from.getTime(), now.getTime()) % totalWeeks;
		// For example, 7 weeks since the start with 3 weeks in the cycle gives 7 % 3 = 1, so only
		// the row whose weekCycle is 1 shows the current label.
		final boolean isCurrent = (currentWeek == weekCycle);
		title.setText(week.Title);
		if (isCurrent) {

			final String weekNumber = String.format(mContext.getString(R.string.attendance_pickup_schedule_week_current_number), now.get(Calendar.WEEK_OF_YEAR));

			current.setText(weekNumber);
			current.setVisibility(View.VISIBLE);
		} else {
			current.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClear() {
		resetView();
	}

	@Override
	public void onItemSelected() { }

	/**
	 * Called from clearView and onItemClear; it moves the foreground back to zero and shrinks the
	 * background to zero width at the main container's height.
	 */
	public void resetView() {
		main.setTranslationX(0);
		background.setLayoutParams(new RelativeLayout.LayoutParams(0, main.getHeight()));
	}
}
