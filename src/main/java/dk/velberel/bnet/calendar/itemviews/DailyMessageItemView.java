/*
 * Shows a daily message as an icon row with a fixed message icon, the message text itself as the
 * title, and the recipients passed along. The divider uses the activity color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;

public class DailyMessageItemView extends ItemViewWithIconTitle {
    
    public DailyMessageItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        DailyMessageCalendarItem dailyMessageCalendarItem = (DailyMessageCalendarItem) calendarItem;
        // The whole Message string becomes the title; no shortening is done here.
        setupView(R.drawable.nav_besked, dailyMessageCalendarItem.Message,
                dailyMessageCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_activity);
    }

}
