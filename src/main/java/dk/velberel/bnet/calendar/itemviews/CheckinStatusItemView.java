/*
 * Builds the text for a check-in status row from the first recipient's first name and the status,
 * picking one localized format per status. It hands that text, with the dates and recipients, to
 * the inherited date-and-title setup before tinting the divider.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.CheckInStatusType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CheckInCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

public class CheckinStatusItemView extends ItemViewWithDateTitle {

    public CheckinStatusItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        CheckInCalendarItem checkInCalendarItem = (CheckInCalendarItem) calendarItem;

        String recipientFirstName = "";

        // With no recipients the name stays empty, and the formats below still run with an empty
        // string where the name goes.
        if(checkInCalendarItem.recipients.size() > 0){
            recipientFirstName = StringUtil.getFirstName(checkInCalendarItem.recipients.get(0).Name);
        }

        String text = "";
        CheckInStatusType st = checkInCalendarItem.Status;
        // Bus check-in and check-out also fill in the bus name as a second argument. Every status
        // not matched here, null included, falls through to the on-trip text.
        if( st == CheckInStatusType.CheckedIn )
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameCheckedIn),
                    recipientFirstName);
        else if( st == CheckInStatusType.CheckedOut )
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameCheckedOut),
                    recipientFirstName);
        else if( st == CheckInStatusType.BusCheckIn )
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameOnBus),
                    recipientFirstName,checkInCalendarItem.BusName);
        else if( st == CheckInStatusType.BusCheckOut )
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameOffBus),
                    recipientFirstName,checkInCalendarItem.BusName);
        else
            text = String.format(mContext.getString(R.string.CalendarAgendaCellChildNameOnTrip),
                    recipientFirstName);
        // The formatted status sentence takes the title slot.
        setupView(checkInCalendarItem.startDate, checkInCalendarItem.endDate, text, checkInCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_checkin_status);
    }
}
