/*
 * Builds a playdate sentence from the host child's first name and the first invitee's first name.
 * It shows that sentence, with the dates and recipients, through the inherited date-and-title
 * setup before tinting the divider.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithDateTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.PlayDateCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

public class PlaydateItemView extends ItemViewWithDateTitle {

    public PlaydateItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        PlayDateCalendarItem playDateCalendarItem = (PlayDateCalendarItem) calendarItem;

        String hostFirstName = StringUtil.getFirstName(playDateCalendarItem.HostChildName);

        // Only the first invitee is named. The list must hold at least one name, since get(0) on
        // an empty list throws IndexOutOfBoundsException.
        String invitedFirstName = StringUtil.getFirstName(playDateCalendarItem.InviteeChildrenNames.get(0));

        String text = String.format(mContext.getString(R.string.CalendarAgendaCellPlaydateAtChildNameWithInvitees), hostFirstName, invitedFirstName);
        setupView(playDateCalendarItem.startDate, playDateCalendarItem.endDate, text, playDateCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_playdate);
    }


}
