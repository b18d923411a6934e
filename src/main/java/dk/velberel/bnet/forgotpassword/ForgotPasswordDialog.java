/*
 * Shows a dialog that asks for a username and requests a password reset for it.
 * showForgottenPasswordDialog stores the context, inflates and prefills the input view, then calls
 * initDialog to build the AlertDialog. They must run in that order, because initDialog reads those
 * fields. The outcome of the reset request is reported only through toasts.
 */
package dk.velberel.bnet.forgotpassword;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;

public class ForgotPasswordDialog extends DialogFragment {
    private Context mContext;
    private View mDialogView;
    private EditText mUserName;
    private AlertDialog initDialog () {
        // Both buttons get null listeners here. The positive button's real handler is attached
        // after the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(mDialogView)
                .setTitle(mContext.getResources().getString(R.string.RecoverPasswordHeader))

                .setPositiveButton(mContext.getResources().getString(R.string.forgot_password_alert_dialog_confirm), null)

                .setNegativeButton(mContext.getResources().getString(R.string.forgot_password_alert_dialog_cancel), null)

                .create();

        // getButton returns null until the dialog is shown, so the handler is set in onShow. A
        // listener set this way also stops AlertDialog from closing on its own, which keeps the
        // dialog open when the input is empty.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button c = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String uName = mUserName.getText().toString();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Empty input shows a toast and leaves the dialog open for another try.
                        if (uName.isEmpty()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.Du_mangler_lidt_endnu), Toast.LENGTH_SHORT).show();
                        } else {
                            // The keyboard is hidden before dismissing, while the dialog view
                            // still has its window token.
                            imm.hideSoftInputFromWindow(mDialogView.getWindowToken(),0);
                            dialog.dismiss();
                            // The request runs after the dialog has closed, so both outcomes are
                            // reported as long toasts through the stored context.
                            new VolleyFeedHandles(mContext).getPasswordReset(mUserName.getText().toString(), new NetworkListener<String>() {

                                @Override
                                public void onError(String s, int i, byte[] bytes) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.RecoverPasswordEmailSentFailed), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void acceptResponse(String str) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.RecoverPasswordEmailSentSucces), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });

            }
        });

        return dialog;
    }

    public void showForgottenPasswordDialog(Context context, String username) {
        mContext = context;
        mDialogView = LayoutInflater.from(context).inflate(R.layout.forgot_password_dialog_layout, null);
        mUserName = (EditText) mDialogView.findViewById(R.id.forgot_password_user_edittext);

        mUserName.setText(username, TextView.BufferType.EDITABLE);
        // Moves the cursor to the end of the prefilled username.
        mUserName.setSelection(mUserName.getText().length());
        AlertDialog dialog = initDialog();
        dialog.show();

    }

}
