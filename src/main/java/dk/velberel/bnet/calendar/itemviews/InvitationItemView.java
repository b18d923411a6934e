/*
 * Binds an invitation to a dated row with its start and end dates, title and recipients through
 * the inherited date-and-title setup, and colors the divider with the invitation color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InvitationCalendarItem;

public class InvitationItemView  extends ItemViewWithDateTitle {
    public InvitationItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        // Any item that is not an InvitationCalendarItem makes this cast throw ClassCastException.
        InvitationCalendarItem invitationCalendarItem = (InvitationCalendarItem) calendarItem;

        setupView(invitationCalendarItem.startDate, invitationCalendarItem.endDate,
                invitationCalendarItem.Title, invitationCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_invitation);


    }
}
