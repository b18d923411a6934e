/*
 * Shows a day label row. The constructor looks up and styles one text view, and each init call
 * writes the item's date into it; the row is not swipeable and does nothing on selection or clear.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CalendarDayItem;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CalendarDayItemView extends BaseItemView {


    private TextView text;
    private final Context mContext;


    public CalendarDayItemView(View itemView, Context context) {
        super(itemView, context);
        mContext = context;

        initFields(itemView);
    }

    private void initFields(View itemView){
        text = (TextView)itemView.findViewById(R.id.calendar_day_item_text);

        NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_normal
                , NBStyle.Color.text_on_light_background);

    }

    @Override
    public void init(BaseCalendarItem calendarItem) {
        CalendarDayItem calItem = (CalendarDayItem) calendarItem;

        // The pattern gives an abbreviated weekday, a zero-padded day and an abbreviated month, so
        // day 5 reads as 05. Names follow the device's default locale because no Locale is passed.
        DateFormat df = new SimpleDateFormat("E dd MMM");
         text.setText(df.format(calItem.getDate()));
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
