/*
 * Routes a click on a view to one of two static dispatchers in the image-title views, passing the
 * icon model and clicked view, chosen by a kind number fixed at construction.
 */
package dk.velberel.bnet.area.genericform.views;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;

/**
 * Both fields are final, so one listener instance always sends the same model through the same
 * dispatcher.
 */
public final class IconClickListener implements View.OnClickListener {
    public final int kind;
    public final CustomGenericIconValueModel model;

    public IconClickListener(CustomGenericIconValueModel customGenericIconValueModel, int kind) {
        this.kind = kind;
        this.model = customGenericIconValueModel;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 targets the image title view, any other value the network image title view
        switch (this.kind) {
            case 0:
                CustomGenericFormImageTitleView.dispatchModelClick(this.model, view);
                return;
            default:
                CustomGenericFormNetworkImageTitleView.dispatchModelClick(this.model, view);
                return;
        }
    }
}
