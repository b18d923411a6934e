/*
 * Keeps one nullable Date whose time of day is held inside an inclusive minimum/maximum window and
 * mirrored in the hint text. Every change path ends in updateHint, which clamps the stored value
 * into the window and rewrites the hint: setDate, the two limit setters and the dialog's delete
 * button. Only setDate notifies the listener. The dialog's time-set callback checks the picked
 * hour and minute against the window, then either stores them through setDate or shows a toast
 * naming the window. init must run before the row reacts to clicks, and the child views must be
 * bound before any method that touches the hint or label.
 */
package dk.velberel.bnet.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Row showing a label and an HH:mm hint that opens a 24-hour TimePickerDialog on click; selection
 * is limited to a min/max window. Fields are bound in onFinishInflate, which the context-only
 * constructor also calls when the row is created in code.
 */
public class CustomTimePickerButton extends RelativeLayout {

    /**
     * Callback for value changes; oldDate is a copy of the previous value or null, and newDate is
     * the instance passed to setDate.
     */
    public static interface OnDateChangeListener {
        public void dateChanged(Date newDate, Date oldDate);
    }

    /**
     * Current value, null when unset; only its hour and minute are read or changed here.
     */
    private Date date;
    /**
     * Upper bound of the window, inclusive; with the lower defaults below, 0:00 to 23:59 allows
     * any time of day.
     */
    private int maxHour = 23;
    private int maxMinute = 59;
    private OnDateChangeListener mListener;
    private int minHour = 0;
    private int minMinute = 0;
    private ImageView selectArrow;
    private TextView text;

    @SuppressWarnings("deprecation")
	public TimePickerDialog.OnTimeSetListener timePicker =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    // Starts from the current moment, so the stored Date carries today's date plus
                    // the chosen hour and minute, with seconds and milliseconds left from now.
                    Calendar c = Calendar.getInstance(Config.locale);
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    if (isValidTime(c)) {
                        setDate(c.getTime());
                    } else {
                        String msg = getResources().getString(R.string.timepicker_dialog_alert_invalid_business_hours);
                        // build the min/max times
                        String minTime =
                                minHour + ":" + (minMinute < 10 ? "0" + minMinute : minMinute + "");
                        String maxTime =
                                maxHour + ":" + (maxMinute < 10 ? "0" + maxMinute : maxMinute + "");
                        // insert the min/max times into the message
                        msg = String.format(msg, minTime, maxTime);
                        // show the toast
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            };
    private TextView hint;

    public CustomTimePickerButton(Context context) {
        super(context);
        View.inflate(context, R.layout.custom_time_picker, this);
        onFinishInflate();
    }

    /**
     * No manual onFinishInflate call here; when the row comes from XML the framework calls it
     * after inflation.
     */
    public CustomTimePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.custom_time_picker, this);
    }

    /**
     * Inclusive at both ends. With a window of 8:30 to 16:00, 8:15 fails every clause, 8:30 passes
     * the first, 12:00 the third, 16:00 the second and 16:05 none.
     */
    private boolean isValidTime(Calendar c) {
        return (c.get(Calendar.HOUR_OF_DAY) == minHour && c.get(Calendar.MINUTE) >= minMinute) //
                || (c.get(Calendar.HOUR_OF_DAY) == maxHour && c.get(Calendar.MINUTE) <= maxMinute) //
                || (c.get(Calendar.HOUR_OF_DAY) < maxHour && c.get(Calendar.HOUR_OF_DAY) > minHour);
    }

    private void updateHint() {
        if (date != null) {
            Calendar c = Calendar.getInstance(Config.locale);
            c.setTime(date);
            // Times before the minimum are raised to it, so a window of 8:30 to 16:00 turns 7:45
            // or 8:10 into 8:30; times after the maximum are lowered to it; others are kept.
            if (c.get(Calendar.HOUR_OF_DAY) < minHour
                    || (c.get(Calendar.HOUR_OF_DAY) == minHour && c.get(Calendar.MINUTE) < minMinute)) {
                c.set(Calendar.HOUR_OF_DAY, minHour);
                c.set(Calendar.MINUTE, minMinute);
            } else if (c.get(Calendar.HOUR_OF_DAY) > maxHour
                    || (c.get(Calendar.HOUR_OF_DAY) == maxHour && c.get(Calendar.MINUTE) > maxMinute)) {
                c.set(Calendar.HOUR_OF_DAY, maxHour);
                c.set(Calendar.MINUTE, maxMinute);
            }
            // Writes the clamped value back to the field directly, so the listener is not told of
            // this adjustment.
            date = c.getTime();
            DateFormat format = new SimpleDateFormat("HH:mm");
            String timeStr = format.format(date);
            setHint(timeStr);
        } else {
            // A null value shows the fixed not-given text instead of a time.
            setHint(getContext().getString(R.string.Ikke_angivet));
        }
    }

    /**
     * Returns the stored instance itself, so changing it bypasses updateHint and the listener.
     */
    public Date getDate() {
        return date;
    }

    public String getHint() {
        return hint.getText().toString();
    }

    /**
     * Calls setDate, so a registered listener fires here with the initial value; each call
     * replaces the earlier click handler.
     */
    public void init(String buttonText, Date date, boolean hasNothingButton) {
        text.setText(buttonText);
        setDate(date);
        setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance(Config.locale);
                // With no value yet, the dialog opens at the current time.
                c.setTime(CustomTimePickerButton.this.date != null ? CustomTimePickerButton.this.date : new Date());
                TimePickerDialog tpd =
                        new TimePickerDialog(getContext(), timePicker,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                // The dialog object itself serves as the cancel handler.
                tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, getContext().getString(
                        R.string.timepicker_dialog_cancel), tpd);
                if (hasNothingButton) {
                    tpd.setButton(TimePickerDialog.BUTTON_NEUTRAL, getContext().getString(
                            R.string.timepicker_dialog_delete), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the field directly, so updateHint shows the not-given text
                            // but the listener is not called.
                            CustomTimePickerButton.this.date = null;
                            updateHint();
                        }
                    });
                }
                tpd.show();
            }
        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.button_text);
        hint = (TextView) findViewById(R.id.button_hint);
        selectArrow = (ImageView) findViewById(R.id.imageview_select_arrow);

        NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(hint, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
    }

    @SuppressWarnings("deprecation")
	public void setDate(Date date) {
        // Copies the previous value before it is replaced; the listener fires on every call, even
        // when the value is unchanged.
        Date oldDate = this.date != null ? new Date(this.date.getTime()) : null;
        this.date = date;
        updateHint();

        if (mListener != null) {
            mListener.dateChanged(date, oldDate);
        }
    }

    public void setHint(String text) {
        hint.setText(text);
    }

    /**
     * Out-of-range input is clamped, so (25, -3) becomes 23:00; the stored value is re-clamped to
     * the new maximum at once.
     */
    public void setMaximumTime(int hour, int minute) {
        if (hour < 0) {
            hour = 0;
        } else if (hour > 23) {
            hour = 23;
        }
        if (minute < 0) {
            minute = 0;
        } else if (minute > 59) {
            minute = 59;
        }
        maxHour = hour;
        maxMinute = minute;
        updateHint();
    }

    /**
     * Same clamping as setMaximumTime; the stored value is raised to the new minimum at once if it
     * falls below it.
     */
    public void setMinimumTime(int hour, int minute) {
        if (hour < 0) {
            hour = 0;
        } else if (hour > 23) {
            hour = 23;
        }
        if (minute < 0) {
            minute = 0;
        } else if (minute > 59) {
            minute = 59;
        }
        minHour = hour;
        minMinute = minute;
        updateHint();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mListener = listener;
    }

    /**
     * INVISIBLE keeps the arrow's space so the row does not shift; call this after init, because
     * setOnClickListener in init makes the row clickable again.
     */
    public void setPickerSelectable(boolean selectable) {
        selectArrow.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
        setClickable(selectable);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
