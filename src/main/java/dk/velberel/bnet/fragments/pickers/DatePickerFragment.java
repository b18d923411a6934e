/*
 * Shows a date picker dialog whose start date, message and button texts come from optional
 * fragment arguments, with today's date as the default. The chosen date is reported only through
 * the listener set with setCallback, and only when the positive button is pressed.
 */
package dk.velberel.bnet.fragments.pickers;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
	/**
	 * The listener lives only in this field, not in the arguments, so it must be set on each
	 * instance; while it is null, the positive button just closes the dialog.
	 */
	private DatePickerDialog.OnDateSetListener callback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	@SuppressLint("NewApi")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = null;

		// Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // The month is zero-based, as in Calendar, so a "Month" argument must be zero-based too:
        // March is 2.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String confirmText = getString(R.string.generic_button_text_ok);
        String cancelText = getString(R.string.Aflys);

        if(getArguments() != null) {
            if(getArguments().containsKey("Day"))
                day = getArguments().getInt("Day");
            if(getArguments().containsKey("Month"))
                month = getArguments().getInt("Month");
            if(getArguments().containsKey("Year"))
                year = getArguments().getInt("Year");

            if(getArguments().containsKey("Message"))
                message = getArguments().getString("Message");

            if (getArguments().containsKey("ConfirmText"))
                confirmText = getArguments().getString("ConfirmText");

            if (getArguments().containsKey("CancelText"))
                cancelText = getArguments().getString("CancelText");
        }

        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, year, month, day);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if(callback != null) {
                    DatePicker datePicker = dialog.getDatePicker();
                    callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        if(message != null)
        	dialog.setMessage(message);

        // Hides the calendar widget so that only the date fields are shown.
        dialog.getDatePicker().setCalendarViewShown(false);

		return dialog;
    }
	
	public void setCallback(DatePickerDialog.OnDateSetListener callback) {
		this.callback = callback;
	}
}
