package dk.velberel.bnet.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds and shows simple pickers.
 */
public class SimpleDialogBuildUtils {

    /**
     * Shows a date picker starting at today, limited to the meta's DateMin and DateMax when they
     * are given. The chosen date goes to the listener.
     */
    public static DatePickerDialog buildDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, FormFieldInputDateMeta meta) {
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, which is what DatePickerDialog expects.
        DatePickerDialog dialog = new DatePickerDialog(context, listener,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        if (meta != null) {
            // A bound that parses to null leaves that side of the picker open.
            Date min = DateUtil.ParseJSONDate(meta.getDateMin());
            Date max = DateUtil.ParseJSONDate(meta.getDateMax());
            if (min != null) {
                dialog.getDatePicker().setMinDate(min.getTime());
            }
            if (max != null) {
                dialog.getDatePicker().setMaxDate(max.getTime());
            }
        }
        // The dialog is already showing when it is returned, so callers must not call show again.
        dialog.show();
        return dialog;
    }
}
