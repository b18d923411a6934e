/*
 * Binds one day group of the gallery: a date header, a select-all checkbox and a GalleryGrid of
 * thumbnails fed by a new ImageAdapter. A click on the header or checkbox reports the whole group
 * to the listener with a null media item. A click on a tile reports the item with a null group.
 * The listener decides what gets selected; afterwards this view redraws the grid's overlays and
 * resets the checkbox from galleryItem.isAllSelected().
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.GalleryItem;

import java.text.SimpleDateFormat;

public class GalleryItemView extends RecyclerView.ViewHolder{
    private final TextView header;
    private final GalleryAdapter.GalleryListener mGalleryListener;
    private final Context mContext;
    private final GalleryGrid gv;
    private final CheckBox selected;
    private SimpleDateFormat headerFormat;

    public GalleryItemView(View itemView, GalleryAdapter.GalleryListener galleryListener, Context context) {
        super(itemView);
        mGalleryListener = galleryListener;
        mContext = context;
        headerFormat = new SimpleDateFormat("dd. MMMM y");
        gv = itemView.findViewById(R.id.gallery_item_grid);
        selected = itemView.findViewById(R.id.gallery_item_selected);
        header = itemView.findViewById(R.id.gallery_item_header);
    }

    public void init(final GalleryItem galleryItem) {

        // INVISIBLE rather than GONE keeps the checkbox's space, so the header does not shift when
        // selection mode changes.
        selected.setVisibility(mGalleryListener != null && mGalleryListener.isInSelectionMode()?View.VISIBLE:View.INVISIBLE);
        selected.setChecked(galleryItem.isAllSelected());
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGalleryListener.onClick(null, galleryItem);
                // invalidateViews reruns ImageAdapter.getView for the visible tiles, so their
                // overlays follow the group's new selection.
                gv.invalidateViews();
            }
        });
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGalleryListener.onClick(null, galleryItem);
                gv.invalidateViews();
                // A header click does not toggle the checkbox by itself, so its state is set here
                // from the group.
                selected.setChecked(galleryItem.isAllSelected());
            }
        });
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mGalleryListener != null){
                    mGalleryListener.onLongClick(null, galleryItem);
                    return true;
                }
                return false;
            }
        });
        gv.setVerticalScrollBarEnabled(false);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mGalleryListener != null) {
                    MediaItem item = (MediaItem) gv.getItemAtPosition(position);
                    mGalleryListener.onClick(item, null);
                    // Outside selection mode the listener handles the click alone, and no tile or
                    // checkbox state changes.
                    if(mGalleryListener.isInSelectionMode()){
                        ((GalleryImageView)v).setSelected(item.isSelected());
                        selected.setChecked(galleryItem.isAllSelected());
                    }
                }
            }
        });

        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (mGalleryListener != null){
                    MediaItem item = (MediaItem) gv.getItemAtPosition(position);
                    mGalleryListener.onLongClick(item, null);
                    return true;
                }
                return false;
            }
        });
        header.setText(headerFormat.format(galleryItem.getDate()));
        // A new adapter on every bind means a recycled row never shows the previous group's tiles.
        ImageAdapter adapter = new ImageAdapter(mContext);
        adapter.setGalleryListener(mGalleryListener);
        gv.setAdapter(adapter);
        adapter.addAll(galleryItem.getItems());
    }
}
