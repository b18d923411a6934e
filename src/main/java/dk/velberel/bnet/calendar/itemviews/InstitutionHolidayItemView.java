/*
 * Shows an institution holiday as an icon row. A fixed holiday icon, the item's additional
 * information as the title, and its recipients go to the inherited setup, and the divider gets the
 * holiday color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InstitutionHolidayCalendarItem;

public class InstitutionHolidayItemView extends ItemViewWithIconTitle {

    public InstitutionHolidayItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {
        InstitutionHolidayCalendarItem institutionHolidayCalendarItem = (InstitutionHolidayCalendarItem) calendarItem;
        // The title is the AdditionalInformation text, not a fixed label.
        setupView(R.drawable.calendar_icon_institution_holiday, institutionHolidayCalendarItem.AdditionalInformation,
                institutionHolidayCalendarItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_institutionholiday);
    }
}
