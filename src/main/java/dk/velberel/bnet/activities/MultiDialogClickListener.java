/*
 * Routes a dialog button click to one of many static handlers, picked by an index fixed when the
 * listener is built, so one listener class can serve many dialogs. onClick passes the dialog and
 * the button value Android supplies straight on to the chosen handler. The class keeps no other
 * state, so one instance can be reused for every dialog that needs the same handler.
 */
package dk.velberel.bnet.activities;

import android.content.DialogInterface;

import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.fragments.accessmanagement.RoleAccessFormFragment;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Picks the handler; it is final, so a given listener always sends clicks to the same place.
     */
    public final int caseIndex;

    public MultiDialogClickListener(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Indices 0 to 17 each map to exactly one handler; for example, new
        // MultiDialogClickListener(4) sends the click to AlertManager.dismissErrorCodeDialog. Any
        // other value, negatives included, reaches the default branch, so an index that is out of
        // range is not rejected and runs the security-settings dismiss handler.
        switch (caseIndex) {
            case 0:
                BNetActivity.dismissPermissionDialog(dialogInterface, i);
                break;
            case 1:
                NewLoginActivity.handleLoginDialogDismiss(dialogInterface, i);
                break;
            case 2:
                GenericFormFragment.onDeleteConfirmClick(dialogInterface, i);
                break;
            case 3:
                RoleAccessFormFragment.dismissDialog(dialogInterface, i);
                break;
            case 4:
                AlertManager.dismissErrorCodeDialog(dialogInterface, i);
                break;
            case 5:
                AlertManager.dismissNoSupportForFileDialog(dialogInterface, i);
                break;
            case 6:
                AlertManager.dismissCheckinReportDialog(dialogInterface, i);
                break;
            case 7:
                AlertManager.dismissBackgroundLocationDialog(dialogInterface, i);
                break;
            case 8:
                AlertManager.dismissErrorWithCode(dialogInterface, i);
                break;
            case 9:
                AlertManager.dismissCompleteFieldsDialog(dialogInterface, i);
                break;
            case 10:
                AlertManager.dismissMediaPermissionDialog(dialogInterface, i);
                break;
            case 11:
                AlertManager.dismissNoAccessDialog(dialogInterface, i);
                break;
            case 12:
                AlertManager.dismissErrorWithHttpCode(dialogInterface, i);
                break;
            case 13:
                LoginDialogBuilderManager.onChallengeNoOpClick(dialogInterface, i);
                break;
            case 14:
                LoginDialogBuilderManager.onChallengeDismissClick(dialogInterface, i);
                break;
            case 15:
                LoginDialogBuilderManager.onFingerprintActivateDismissClick(dialogInterface, i);
                break;
            case 16:
                LoginDialogBuilderManager.onInputCredentialsCancelClick(dialogInterface, i);
                break;
            case 17:
                LoginDialogBuilderManager.onForgotPasswordCancelClick(dialogInterface, i);
                break;
            // Covers index 18 and every value outside 0 to 17.
            default:
                LoginDialogBuilderManager.onSecuritySettingsDismissClick(dialogInterface, i);
        }
    }

}
