/*
 * Shows one album as a RelativeLayout inflated from album_item_view, with a gallery image and a
 * name label. Both constructors inflate the layout and look up the child views, so init can run
 * again on a recycled view to rebind it.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryImageView;

public class AlbumItemView extends RelativeLayout {

    private GalleryImageView giv;
    private TextView text;

    public AlbumItemView(Context context) {
        super(context);
        initData(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        View.inflate(context, R.layout.album_item_view, this);

        giv = findViewById(R.id.album_view_giv);
        text = findViewById(R.id.album_view_text);
    }

    public void init(AlbumItem albumItem) {
        MediaItem att = new MediaItem();
        // Wraps the album URL in an Image MediaItem, as both thumbnail and full image, and shows
        // it with selection mode off.
        att.thumbnailUrl = att.imageUrl = albumItem.url;
        att.type = MediaItem.MediaType.Image;
        giv.init(att, false);
        text.setText(albumItem.name);
    }
}
