/*
 * Builds an alert dialog whose body is a string wheel picker inflated from a layout. Both
 * constructors run initViews, so the picker is filled and attached as the dialog view before any
 * further builder calls.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.views.CustomStringWheelPicker;

public class CustomWheelPickerDialog extends AlertDialog.Builder {

    private View mMainView;

    public CustomWheelPickerDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CustomWheelPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_wheel_picker, null);
        CustomStringWheelPicker picker = (CustomStringWheelPicker) mMainView.findViewById(R.id.wheelpicker_dialog_custom_picker);
        // The entries are a fixed three-item array, and this class offers no way for callers to
        // supply their own list.
        picker.init(new String[]{"Alice", "Bob", "Carol"});
        setView(mMainView);

    }
}
