/*
 * A square thumbnail tile for one media item, with an overlay that marks it as selected.
 * ImageAdapter creates or reuses a tile for each grid cell and calls init to bind the item.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;

public class GalleryImageView extends RelativeLayout{
    private final Context mContext;
    private VideoPictureImageView vpiv;
    private View overlay;

    public GalleryImageView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.gallery_image_item, this);
        setup();
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.gallery_image_item, this);
        setup();
    }

    private void setup() {
        vpiv = findViewById(R.id.gallery_image_item_imageview);
        overlay = findViewById(R.id.gallery_image_overlay);
    }

    /**
     * The overlay shows only when the item is selected and the gallery is in selection mode, so
     * leaving selection mode hides it on the next bind.
     */
    public void init(MediaItem item, boolean inSelectionMode) {
        vpiv.init(item, MediaItem.Size.THUMBNAIL);
        overlay.setVisibility(item.isSelected() && inSelectionMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing the width spec as the height makes every tile as tall as it is wide.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * Only shows or hides the overlay. GalleryItemView calls it after a tile click so the new
     * selection shows without rebinding the grid.
     */
    @Override
    public void setSelected(boolean selected) {
        overlay.setVisibility(selected?View.VISIBLE:View.GONE);
    }
}
