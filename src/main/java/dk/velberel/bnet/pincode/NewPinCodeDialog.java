/*
 * Shows a newly generated pin code in an AlertDialog built from new_pin_code_dialog_layout, with a
 * message around the code and an accept button that closes it. All work happens in
 * showNewPinCodeDialog, which must set the context and inflate the view first, because initViews
 * and initDialog read both.
 */
package dk.velberel.bnet.pincode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;

import java.util.Objects;

public class NewPinCodeDialog extends DialogFragment {

    public Context mContext;
    private View mDialogView;
    private TextView mMainMessageBody;
    private TextView acceptButton;

    private AlertDialog initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mDialogView);
        return builder.create();
    }

    private void initViews() {
        acceptButton = mDialogView.findViewById(R.id.new_pin_code_accept_button);
        mMainMessageBody = mDialogView.findViewById(R.id.new_pin_code_alert_message);
    }

    public void showNewPinCodeDialog(Context context, String pinCode) {
        mContext = context;

        // Inflated with a null parent because the AlertDialog takes the view through setView.
        mDialogView = LayoutInflater.from(context).inflate(R.layout.new_pin_code_dialog_layout,null);

        initViews();

        // pinCode is passed as the format argument to the resource string.
        String mainMessage = String.format(mContext.getResources().getString(R.string.settings_checkin_pincode_section_generated_alert_message), pinCode);

        mMainMessageBody.setText(mainMessage);

        final AlertDialog dialog = initDialog();
        // The transparent window background lets the layout's own background show; requireNonNull
        // throws at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);

        dialog.show();

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        acceptButton.setEnabled(true);
    }
}
