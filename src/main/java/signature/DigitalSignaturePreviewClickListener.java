package signature;

import android.view.View;

import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;

/**
 * One listener serves three buttons on the signature preview. Type 0 signs, type 1 clears, and
 * anything else goes back.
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
                DigitalSignaturePreview.onSignClick(digitalSignaturePreview, view);
                return;
            case 1:
                DigitalSignaturePreview.onClearClick(digitalSignaturePreview, view);
                return;
            // Any type other than 0 and 1 is treated as the back button, so an unexpected type
            // still does something visible.
            default:
                DigitalSignaturePreview.onBackClick(digitalSignaturePreview, view);
                return;
        }
    }
}
