/*
 * Shows an empty-list icon whose visibility, together with the view's own, follows the isVisible
 * flag of a CustomEmptyListModel. The flag is applied either at construction with a model or later
 * through setModel.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel;

public class CustomEmptyListView extends RelativeLayout {

    private ImageView mIvEmptyIcon;
    private CustomEmptyListModel containerModel;

    public CustomEmptyListView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.empty_list_layout, this);

        mIvEmptyIcon = (ImageView) findViewById( R.id.imageview_presentation_empty );
    }

    /**
     * Sets both the container and the icon. Hiding collapses the whole view with GONE, and showing
     * again also brings back an icon that was hidden separately.
     */
    private void setViewVisibility(boolean isViewVisible) {
        setVisibility(isViewVisible ? View.VISIBLE : View.GONE);
        mIvEmptyIcon.setVisibility(isViewVisible ? View.VISIBLE : View.GONE);
    }

    public void setModel(CustomEmptyListModel customEmptyListModel) {
        this.containerModel = customEmptyListModel;
        setViewVisibility(customEmptyListModel.isVisible());
    }

    public CustomEmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomEmptyListView(Context context, CustomEmptyListModel customEmptyListModel) {
        super(context);
        // The model is stored before inflation, but visibility is only applied after initViews,
        // because setViewVisibility needs the icon lookup.
        this.containerModel = customEmptyListModel;
        initViews();
        setViewVisibility(containerModel.isVisible());
    }

    /**
     * Changes only the icon and leaves the container's own visibility as it is.
     */
    public void testSetVisibility() {
        mIvEmptyIcon.setVisibility(View.VISIBLE);
    }
}
