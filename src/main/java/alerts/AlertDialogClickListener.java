/*
 * Routes a dialog button click to one of two static handlers, chosen by the type fixed at
 * construction, and passes the stored context, the dialog and the button index through unchanged.
 */
package alerts;

import android.content.Context;
import android.content.DialogInterface;

import dk.velberel.bnet.utils.Alert.AlertManager;

public final class AlertDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which handler the click is forwarded to.
    public final int type;
    public final Context context;

    public AlertDialogClickListener(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        Context context = this.context;
        switch (i2) {
            case 0:
                AlertManager.Companion.onPositiveClick(context, dialogInterface, i);
                return;
            // Every type other than 0, negative values included, reaches the negative handler, so
            // no type value throws here.
            default:
                AlertManager.Companion.onNegativeClick(context, dialogInterface, i);
                return;
        }
    }
}
