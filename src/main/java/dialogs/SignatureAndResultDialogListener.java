/*
 * Routes a dialog click to one of three static handlers. What source, data and target hold depends
 * on the type. For type 0 and the default case they are an item-label array, a map and a list
 * fragment. For type 1 they are the preview, a sign type and a list.
 */
package dialogs;

import android.content.DialogInterface;

import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.area.nornerex.NorneRexListFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public final class SignatureAndResultDialogListener implements DialogInterface.OnClickListener {
    // Selects which handler the click is forwarded to.
    public final int type;
    /**
     * Source, data and target are stored untyped and cast per type in onClick, so the caller must
     * pass values that match the type or the cast throws.
     */
    public final Object source;
    public final Serializable data;
    public final Object target;

    public SignatureAndResultDialogListener(Object obj, Serializable serializable, Object obj2, int i) {
        this.type = i;
        this.source = obj;
        this.data = serializable;
        this.target = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        switch (i2) {
            case 0:
                CreatedUserListFragment.onListDialogItemClick((String[]) this.source, (HashMap) this.data, (CreatedUserListFragment) this.target, dialogInterface, i);
                return;
            case 1:
                DigitalSignaturePreview.onSignTypeDialogClick((DigitalSignaturePreview) this.source, (DigitalSignaturePreview.SignType) this.data, (List) this.target, dialogInterface, i);
                return;
            default:
                NorneRexListFragment.onListDialogItemClick((String[]) this.source, (HashMap) this.data, (NorneRexListFragment) this.target, dialogInterface, i);
                return;
        }
    }
}
