/*
 * Shows a tappable form tile with a model's title and, when the model has one, its bitmap. A tap
 * reports the model to the listener the model carries. The model arrives either through the
 * constructor, which installs an IconClickListener built with the model and 0, or through
 * setupView, which installs a lambda calling notifyContainerClicked. Both paths then fill title
 * and image from the current model, and getModel returns whichever model was set last.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomGenericFormImageTitleView extends FormElementView {

    private TextView mTvTitle;
    private ImageView mIvImage;
    /**
     * Stays null after the context-only constructor until setupView supplies a model.
     */
    private CustomGenericIconValueModel containerModel;

    public CustomGenericFormImageTitleView(Context context, CustomGenericIconValueModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();

        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        setOnClickListener(new IconClickListener(containerModel, 0));
    }

    public CustomGenericFormImageTitleView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Clears existing children first, so a second call does not stack a duplicate layout under
        // this view.
        removeAllViews();
        inflate(getContext(), R.layout.custom_image_title_layout, this);
        mIvImage = (ImageView) findViewById(R.id.imageview_custom_image_title_image);

        mTvTitle = (TextView) findViewById(R.id.textview_custom_image_title_title);
        NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
    }

    private void setEnabledStatus(boolean enabled, final OnGetContainerModelListener listener) {
        if (!enabled) {
            this.setOnClickListener(v -> notifyListenerClicked(listener, v));
        }
    }

    private void setImageSrc(CustomGenericIconValueModel containerModel) {
        // With no bitmap the ImageView keeps whatever it already shows, which is the layout
        // default on a new view.
        if (containerModel.getBitmap() != null) {
            mIvImage.setImageBitmap(containerModel.getBitmap());
        }
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Looks up the listener at click time, so a listener set on the model after setup is still
     * used. A null listener throws a NullPointerException.
     */
    private void notifyContainerClicked(View clickedView) {
        containerModel.getOnGetContainerModelListener().onContainerModelGet(containerModel);
    }

    /**
     * Static form of the same notification that needs no view instance. The clicked view is
     * ignored.
     */
    public static void dispatchModelClick(CustomGenericIconValueModel model, View clickedView) {
        model.getOnGetContainerModelListener().onContainerModelGet(model);
    }

    private void notifyListenerClicked(OnGetContainerModelListener listener, View clickedView) {
        listener.onContainerModelGet(containerModel);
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
            // The layout is inflated only once; later calls reuse the views already in place.
            if (mTvTitle == null) {
                initViews();
            }

            setTitle(containerModel.getTitle());
            setImageSrc(containerModel);
            // Replaces any earlier click listener, including the constructor's, so clicks now go
            // through notifyContainerClicked with the newest model.
            this.setOnClickListener(v -> notifyContainerClicked(v));
        }
    }
}
