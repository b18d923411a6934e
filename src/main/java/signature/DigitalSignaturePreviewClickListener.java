package signature;

import android.view.View;

import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;

/**
 * One listener serves three buttons on the signature preview. Type 0 agrees, type 1 disagrees,
 * and anything else shares the contract.
 */
public final class DigitalSignaturePreviewClickListener implements View.OnClickListener {
    // Selects which handler the click is forwarded to.
    public final int type;
    public final DigitalSignaturePreview preview;

    public DigitalSignaturePreviewClickListener(DigitalSignaturePreview digitalSignaturePreview, int i) {
        this.type = i;
        this.preview = digitalSignaturePreview;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        DigitalSignaturePreview digitalSignaturePreview = this.preview;
        switch (i) {
            case 0:
                DigitalSignaturePreview.onAgreeClick(digitalSignaturePreview, view);
                return;
            case 1:
                DigitalSignaturePreview.onDisagreeClick(digitalSignaturePreview, view);
                return;
            // Any type other than 0 and 1 is treated as the share button.
            default:
                DigitalSignaturePreview.onShareClick(digitalSignaturePreview, view);
                return;
        }
    }
}
