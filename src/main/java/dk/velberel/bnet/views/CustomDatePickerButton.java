/*
 * Shows a title and a formatted date hint, and opens a DatePickerDialog on tap that starts at the
 * stored date and is limited by optional min and max bounds in epoch milliseconds. A picked date
 * is checked against optional opening hours. An accepted date goes through setDate, which updates
 * the hint and notifies the listener; a rejected date only shows a toast. The text views are bound
 * in onFinishInflate, and init must follow, because it sets the date and attaches the click
 * handler.
 */
package dk.velberel.bnet.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * this is the date picker button view used to allow the user to
 * set a date manually.
 */
public class CustomDatePickerButton extends RelativeLayout {
    private TextView text;
    private TextView hint;
    /**
     * A value of 0 means no bound, and the click handler then leaves that side of the picker open.
     */
    private long minDate = 0;
    private long maxDate = 0;
    /**
     * Stays null until init or setDate runs; getCalendar and the click handler pass it to
     * Calendar.setTime, so a date must be set first.
     */
    private Date date;

    private OnDateChangeListener mListener;

    private InstitutionOpeningHours mInstitutionOpeningHours;

    public interface OnDateChangeListener {
        void dateChanged(Date date);
    }

    public CustomDatePickerButton(Context context) {
        super(context);

        View.inflate(context, R.layout.button_selector, this);
        // The framework sends no inflate callback to a view built in code, so it is called by hand
        // here to bind text and hint.
        onFinishInflate();
    }

    public CustomDatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // On this XML path the framework calls onFinishInflate itself after inflation.
        View.inflate(context, R.layout.button_selector, this);

    }

    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance(Config.locale);
        cal.setTime(date);
        return cal;
    }

    public Date getDate() {
        return date;
    }

    public void init(String title, Date date) {
        text.setText(title);
        setDate(date);

        setOnClickListener();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.button_text);
        hint = (TextView) findViewById(R.id.button_hint);

        NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(hint, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
    }

    /**
     * Every init call installs a new handler. Min, max and date are read at click time, so setters
     * called after init still take effect.
     */
    private void setOnClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(Config.locale);
                calendar.setTime(getDate());
                DatePickerDialog dialog = new DatePickerDialog(
                        getContext(),
                        datePicker,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // The dialog itself handles the cancel button, which only gets a localized label
                // here.
                dialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        getContext().getString(R.string.datepicker_dialog_cancel),
                        dialog
                );
                if (minDate != 0) {
                    dialog.getDatePicker().setMinDate(minDate);
                }
                if (maxDate != 0) {
                    dialog.getDatePicker().setMaxDate(maxDate);
                }
                dialog.show();
            }
        });
    }

    public DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // getInstance starts from the current moment, so the stored date keeps the current
            // time of day and only its year, month and day are replaced.
            Calendar cal = Calendar.getInstance(Config.locale);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // A rejected day leaves the stored date, the hint and the listener untouched.
            if (isDayAllowed(cal)) {
                setDate(cal.getTime());
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.datepicker_dialog_error_invalid_date), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * verify that the selected day of week is allowed
     */
    private boolean isDayAllowed(Calendar cal) {
        // If there are no opening hours then all days are allowed
        if (mInstitutionOpeningHours == null) {
            return true;
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; a day without a business hours
        // entry returns null and is rejected.
        return (mInstitutionOpeningHours.getBusinessHours(cal.get(Calendar.DAY_OF_WEEK)) != null);
    }

    public void setDate(Date date) {
        this.date = date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM");
        String formatExp = "EEEE (dd. MMMM)";

        // Formats with the app locale into a weekday name followed by, for example, "(05. March)".
        // The listener is notified on every call, including the one made from init.
        String dateString = DateUtil.getFormattedDateStringFromDate(formatExp, LocaleUtils.getAppLocale(), date);
        setHint(dateString);
        if (mListener != null) {
            mListener.dateChanged(date);
        }
    }

    public void setHint(String hint) {
        this.hint.setText(hint);
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.mListener = listener;
    }

    public void setOpeningHours(InstitutionOpeningHours openingHours) {
        this.mInstitutionOpeningHours = openingHours;
    }

    public void setText(String text) {
        this.text.setText(text);
    }


    /**
     * Like the other init, this stores the date the dialog opens on, but shows it in the hint
     * after the given format text.
     */
    public void init(String title, Date date, String format) {
        // Assigns the field directly instead of calling setDate, so the hint gets the format
        // prefix and uses Config.locale rather than the app locale; format "Start " and 5 March
        // give roughly "Start (05. March)". The listener is therefore notified by hand.
        this.date = date;
        text.setText(title);
        setHint(format + "(" + DateUtil.getFormattedDateStringFromDate("dd. MMMM", Config.locale, date) + ")");

        if (mListener != null) {
            mListener.dateChanged(date);
        }

        setOnClickListener();
    }
}
