/*
 * Builds a small date box in code: a vertical layout with a rounded white background and a grey
 * outline, holding two centred text views with a bold day number above a smaller month label. The
 * constructor creates and adds both text views, so setDate can be called right after construction.
 * setDate fills them from a Date, or blanks both for null.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date shown in a rounded box: the day of the month over the short month name.
 */
public class RoundedDate extends LinearLayout {
    private final TextView day;
    private final TextView month;

    public RoundedDate(Context context) {
        this(context, null);
    }

    public RoundedDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = Converter.dpToPx(context, 6);
        setPadding(padding, padding, padding, padding);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Converter.dpToPx(context, 8));
        background.setStroke(Converter.dpToPx(context, 1), Color.GRAY);
        background.setColor(Color.WHITE);
        setBackground(background);

        day = new TextView(context);
        day.setGravity(Gravity.CENTER);
        day.setTypeface(Typeface.DEFAULT_BOLD);
        // Text sizes are given in sp, so they follow the user's font scale.
        day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        day.setTextColor(Color.BLACK);
        addView(day, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        month = new TextView(context);
        month.setGravity(Gravity.CENTER);
        month.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        month.setTextColor(Color.DKGRAY);
        addView(month, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDate(Date date) {
        if (date == null) {
            day.setText("");
            month.setText("");
            return;
        }
        // Calendar.getInstance uses the default time zone, so the day shown is the date's day in
        // that zone; for example, 23:30 UTC on the 4th shows 5 in a zone one hour ahead.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // The month name is formatted in the app locale from LocaleUtils.getAppLocale; this
        // formatter and the calendar above both use the default time zone, so the day and the
        // month refer to the same day.
        month.setText(new SimpleDateFormat("MMM", LocaleUtils.getAppLocale()).format(date));
    }
}
