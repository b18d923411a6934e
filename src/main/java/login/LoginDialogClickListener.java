package login;

import android.content.DialogInterface;

import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager;

/**
 * One listener serves four login dialog buttons, and the type picks the action: 0 login (OK of the
 * NemID info dialog), 1 cancel (remove the fingerprint login), 2 retry (show the fingerprint
 * prompt again), any other value dismiss (open the security settings and close).
 */
public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which handler the click is forwarded to.
    public final int type;
    public final LoginDialogBuilderManager manager;

    public LoginDialogClickListener(LoginDialogBuilderManager loginDialogBuilderManager, int i) {
        this.type = i;
        this.manager = loginDialogBuilderManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        LoginDialogBuilderManager loginDialogBuilderManager = this.manager;
        switch (i2) {
            case 0:
                LoginDialogBuilderManager.onLoginClick(loginDialogBuilderManager, dialogInterface, i);
                return;
            case 1:
                LoginDialogBuilderManager.onCancelClick(loginDialogBuilderManager, dialogInterface, i);
                return;
            case 2:
                LoginDialogBuilderManager.onRetryClick(loginDialogBuilderManager, dialogInterface, i);
                return;
            // Any type other than 0 to 2 is treated as dismiss, so an unexpected value closes
            // rather than retries.
            default:
                LoginDialogBuilderManager.onDismissClick(loginDialogBuilderManager, dialogInterface, i);
                return;
        }
    }
}
