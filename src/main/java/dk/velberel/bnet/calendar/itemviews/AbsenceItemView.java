/*
 * Renders an absence entry in the calendar list. The absence type picks an icon and a localized
 * title, which go with the recipients to the inherited icon-and-title setup, and then the divider
 * is tinted.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

public class AbsenceItemView extends ItemViewWithIconTitle {

    public AbsenceItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {

        AbsenceCalendarItem absenceCalendarItem = (AbsenceCalendarItem) calendarItem;

        CalendarAbsenceType absenceType = absenceCalendarItem.AbsenceType;
        Resources res = ctx.getResources();
        // Illness and DayOff are the only mapped types. Any other value, null included, leaves
        // icon 0 and an empty title, and both are still passed on to setupView.
        int icon = 0;
        String title = "";
        if(absenceType == CalendarAbsenceType.Illness ){
            icon =R.drawable.calendar_icon_sickness;;
            title = res.getString(R.string.calendar_filter_sick);
        }else if(absenceType == CalendarAbsenceType.DayOff){
            icon = R.drawable.calendar_icon_vacation;
            title = res.getString(R.string.calendar_filter_vaction);
        }
        setupView(icon, title, absenceCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_sleepregistration);
    }
}
