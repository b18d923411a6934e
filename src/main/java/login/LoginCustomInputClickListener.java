package login;

import android.content.DialogInterface;

import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager;
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder;

/**
 * This listener serves the custom input dialog shown during login. It carries the builder so the
 * handler can read what the user typed.
 */
public final class LoginCustomInputClickListener implements DialogInterface.OnClickListener {
    // Selects which handler the click is forwarded to.
    public final int type;
    public final LoginDialogBuilderManager manager;
    public final CustomInputDialogBuilder builder;

    /**
     * The argument order is manager, builder, then type. Type 0 confirms the challenge dialog (sends
     * the code); any other value serves the password reset dialog (sends the reset request).
     */
    public LoginCustomInputClickListener(LoginDialogBuilderManager loginDialogBuilderManager, CustomInputDialogBuilder customInputDialogBuilder, int i) {
        this.type = i;
        this.manager = loginDialogBuilderManager;
        this.builder = customInputDialogBuilder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        LoginDialogBuilderManager loginDialogBuilderManager = this.manager;
        CustomInputDialogBuilder customInputDialogBuilder = this.builder;
        switch (i2) {
            case 0:
                LoginDialogBuilderManager.onInputConfirmClick(loginDialogBuilderManager, customInputDialogBuilder, dialogInterface, i);
                return;
            // Also receives the builder, so it can read what was typed in that dialog.
            default:
                LoginDialogBuilderManager.onInputCancelClick(loginDialogBuilderManager, customInputDialogBuilder, dialogInterface, i);
                return;
        }
    }
}
