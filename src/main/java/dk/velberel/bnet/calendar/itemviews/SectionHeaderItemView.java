/*
 * Shows a section header that carries a date. The constructor finds and styles one text view, and
 * init formats the item's header date into it; the header is not swipeable and does nothing on
 * selection or clear.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SectionHeaderItemView extends BaseItemView {


    private TextView text;
    private final Context mContext;


    public SectionHeaderItemView(View itemView, Context context) {
        super(itemView, context);
        mContext = context;

        initFields(itemView);
    }

    private void initFields(View itemView){
        // The header reuses the day row's text id, so its layout must contain
        // calendar_day_item_text.
        text = (TextView)itemView.findViewById(R.id.calendar_day_item_text);

        NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_normal
                , NBStyle.Color.text_on_light_background);
    }


    @Override
    public void init(BaseCalendarItem calendarItem) {
        SectionCalendarItem item = (SectionCalendarItem) calendarItem;

        // This uses the same pattern as the day rows: abbreviated weekday, two-digit day and
        // abbreviated month in the default locale, read from dateForHeader.
        DateFormat df = new SimpleDateFormat("E dd MMM");
        text.setText(df.format(item.dateForHeader));
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemClear() {

    }
}
