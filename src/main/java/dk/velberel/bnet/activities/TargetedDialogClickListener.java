/*
 * Dispatches a dialog button click by index, like the index-only listener, but also carries a
 * target object. onClick casts the target to the type the chosen static handler expects and passes
 * it along with the dialog and button value.
 */
package dk.velberel.bnet.activities;

import android.content.DialogInterface;

import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.fragments.accessmanagement.RoleAccessFormFragment;
import dk.velberel.bnet.utils.Alert.AlertManager;

public final class TargetedDialogClickListener implements DialogInterface.OnClickListener {

    public final int caseIndex;
    /**
     * Its runtime type must match the case the index selects; a mismatch throws ClassCastException
     * only when the button is clicked, not at construction.
     */
    public final Object target;

    public TargetedDialogClickListener(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.caseIndex) {
            case 0:
                BNetActivity.openAppSettingsFromDialog((BNetActivity) target, dialogInterface, i);
                break;
            case 1:
                DigitalSignaturePreview.onDisagreeDialogConfirm((DigitalSignaturePreview) target, dialogInterface, i);
                break;
            case 2:
                RoleAccessFormFragment.onEndUserRoleConfirmed((RoleAccessFormFragment) target, dialogInterface, i);
                break;
            // Every index other than 0, 1 or 2 ends here, so the target must then implement
            // OnBackgroundLocationProminentDisclaimerUserAction.
            default:
                AlertManager.acceptBackgroundLocationDisclaimer((OnBackgroundLocationProminentDisclaimerUserAction) target, dialogInterface, i);
        }
    }
}
