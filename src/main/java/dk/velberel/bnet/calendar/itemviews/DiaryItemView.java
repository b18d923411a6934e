/*
 * Renders a diary entry as an icon row with a fixed diary icon, the entry's title and its
 * recipients, then tints the divider with the diary color.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.ItemViewWithIconTitle;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DiaryCalendarItem;

public class DiaryItemView extends ItemViewWithIconTitle {

    public DiaryItemView(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    public void init(BaseCalendarItem calendarItem) {
        // Passing any other item type makes this cast throw ClassCastException.
        DiaryCalendarItem diaryItem = (DiaryCalendarItem) calendarItem;

        setupView(R.drawable.calendar_diary_icon, diaryItem.Title,
                diaryItem.recipients);
        divider.setBackgroundResource(R.color.calendar_item_diary);
    }
}
