/*
 * Shows a tappable form tile whose image is fetched from the model's thumbnail URI through
 * Volley's NetworkImageView, with the model's title beside it. The constructor sets the model,
 * inflates the layout, fills title and image, and installs an IconClickListener built with code 1.
 * setupView installs a lambda that reports the current model to the model's own listener instead.
 * setupView inflates only on first use, because initViews removes all children and re-inflates
 * them.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomGenericFormNetworkImageTitleView extends FormElementView {
    private TextView mTvTitle;
    private NetworkImageView mIvImage;
    private CustomGenericIconValueModel containerModel;

    public CustomGenericFormNetworkImageTitleView(Context context, CustomGenericIconValueModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();

        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        // Code 1 here, while the bitmap-based tile passes 0 for the same listener type.
        setOnClickListener(new IconClickListener(containerModel, 1));
    }

    public CustomGenericFormNetworkImageTitleView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Removing children first keeps repeated calls from stacking layouts.
        removeAllViews();
        inflate(getContext(), R.layout.custom_network_image_title_layout, this);
        mTvTitle = (TextView) findViewById(R.id.textview_custom_image_title_title);
        mIvImage = (NetworkImageView) findViewById(R.id.imageview_custom_image_title_image);

        NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * Static variant that needs no view instance. The clicked view is unused.
     */
    public static void dispatchModelClick(CustomGenericIconValueModel model, View clickedView) {
        model.getOnGetContainerModelListener().onContainerModelGet(model);
    }

    private void notifyListenerClicked(OnGetContainerModelListener listener, View clickedView) {
        listener.onContainerModelGet(containerModel);
    }

    private void notifyContainerClicked(View clickedView) {
        // Reads the model's listener at tap time, so the model set by the latest setupView is the
        // one reported.
        containerModel.getOnGetContainerModelListener().onContainerModelGet(containerModel);
    }

    private void setEnabledStatus(boolean enabled, final OnGetContainerModelListener listener) {
        if (!enabled) {
            this.setOnClickListener(v -> notifyListenerClicked(listener, v));
        }
    }

    private void setImageSrc(CustomGenericIconValueModel containerModel) {
        // A model without a thumbnail URI fails on toString here. NetworkImageView skips reloading
        // when the URL is unchanged and cancels any pending request when it differs, so rebinding
        // a reused view loads only the new image.
        String url = containerModel.getThumbnailUri().toString();
        // Fetched from the singleton on each call rather than kept in a field.
        ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
        mIvImage.setImageUrl(url, imageLoader);
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        if (model instanceof CustomGenericIconValueModel) {
            this.containerModel = (CustomGenericIconValueModel) model;
            // Inflates only when the layout is not yet present, so repeated setups reuse it.
            if (mTvTitle == null) {
                initViews();
            }

            setTitle(containerModel.getTitle());
            setImageSrc(containerModel);
            // Overrides the constructor's IconClickListener, so after setupView taps bypass it.
            this.setOnClickListener(v -> notifyContainerClicked(v));
        }
    }
}
