/*
 * Forwards a time picker's hour and minute change to the dialog, to the from-time handler for type
 * 0 and to the to-time handler otherwise. The stored dialog is passed as the first argument so the
 * static handler can update it.
 */
package datepicker;

import android.widget.TimePicker;

import dk.velberel.bnet.area.genericform.dialogs.datepicker.FormPickerDateDialog;

public final class DatePickerTimeListener implements TimePicker.OnTimeChangedListener {
    // Selects which handler the time change is forwarded to.
    public final int type;
    public final FormPickerDateDialog dialog;

    public DatePickerTimeListener(FormPickerDateDialog formPickerDateDialog, int i) {
        this.type = i;
        this.dialog = formPickerDateDialog;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int i, int i2) {
        int i3 = this.type;
        FormPickerDateDialog formPickerDateDialog = this.dialog;
        switch (i3) {
            case 0:
                FormPickerDateDialog.onFromTimeChanged(formPickerDateDialog, timePicker, i, i2);
                return;
            // Any non-zero type counts as the to-time picker.
            default:
                FormPickerDateDialog.onToTimeChanged(formPickerDateDialog, timePicker, i, i2);
                return;
        }
    }
}
