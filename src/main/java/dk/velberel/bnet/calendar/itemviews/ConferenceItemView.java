/*
 * Displays a parent-dialog entry as a dated row. Start and end dates, title and recipients go to
 * the inherited date-and-title setup, and the divider gets the same color as activity rows.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.ParentDialogCalendarItem;

public class ConferenceItemView extends ItemViewWithDateTitle{
    public ConferenceItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {
        // Items of any other type make this cast throw ClassCastException.
        ParentDialogCalendarItem parentDialogCalendarItem = (ParentDialogCalendarItem) calendarItem;
        setupView(parentDialogCalendarItem.startDate, parentDialogCalendarItem.endDate,
                parentDialogCalendarItem.Title, parentDialogCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }
}
