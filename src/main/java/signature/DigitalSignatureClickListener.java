/*
 * Forwards a view click on the signature fragment to its save handler for type 0, or to its clear
 * handler for any other type, and passes the clicked view along.
 */
package signature;

import android.view.View;

import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;

public final class DigitalSignatureClickListener implements View.OnClickListener {
    // Selects which handler the click is forwarded to.
    public final int type;
    public final DigitalSignatureFragment fragment;

    /**
     * The type is fixed here, so each button needs its own listener instance.
     */
    public DigitalSignatureClickListener(DigitalSignatureFragment digitalSignatureFragment, int i) {
        this.type = i;
        this.fragment = digitalSignatureFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        DigitalSignatureFragment digitalSignatureFragment = this.fragment;
        switch (i) {
            case 0:
                DigitalSignatureFragment.onSaveClick(digitalSignatureFragment, view);
                return;
            default:
                DigitalSignatureFragment.onClearClick(digitalSignatureFragment, view);
                return;
        }
    }
}
