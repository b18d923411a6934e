/*
 * Binds an activity entry to a row that shows its start and end dates, title and recipients
 * through the inherited date-and-title setup, then colors the divider with the activity color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.ActivityCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

public class ActivityItemView extends ItemViewWithDateTitle {

    public ActivityItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {
        // Any item that is not an ActivityCalendarItem makes this cast throw ClassCastException.
        ActivityCalendarItem activityCalendarItem = (ActivityCalendarItem) calendarItem;
        setupView(activityCalendarItem.startDate, activityCalendarItem.endDate,
                activityCalendarItem.Title, activityCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }


}
