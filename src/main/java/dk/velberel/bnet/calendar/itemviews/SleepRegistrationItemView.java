/*
 * Shows a sleep registration as a dated row whose title says whether the child is awake or
 * sleeping. It then passes the dates and recipients to the inherited date-and-title setup and
 * tints the divider.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SleepRegistrationCalendarItem;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;

public class SleepRegistrationItemView extends ItemViewWithDateTitle {

    public SleepRegistrationItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        SleepRegistrationCalendarItem sleepRegistrationCalendarItem = (SleepRegistrationCalendarItem) calendarItem;

        String txt = "";
        // Only Awake selects the awake text; every other status, null included, shows the sleeping
        // text. Both use the first recipient's full Name rather than a first name, so at least one
        // recipient is required.
        if(sleepRegistrationCalendarItem.SleepStatus == SleepRegistration.RegType.Awake) {
            txt = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameIsAwake),
                    sleepRegistrationCalendarItem.recipients.get(0).Name);
        }else {
            txt = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameIsSleeping),
                    sleepRegistrationCalendarItem.recipients.get(0).Name);
        }


        setupView(sleepRegistrationCalendarItem.startDate, sleepRegistrationCalendarItem.endDate,
                txt, sleepRegistrationCalendarItem.recipients);

        divider.setBackgroundResource(R.color.calendar_item_sleepregistration);
    }
}
