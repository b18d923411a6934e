/*
 * Feeds a grid of MediaItem images, each drawn by a GalleryImageView. Items live in the adapter's
 * own mediaItems list, which add, addAll, getCount and getItem use in place of ArrayAdapter's
 * storage. Each view receives the selectionMode flag when bound, and getSelectedItems collects the
 * items whose own selected flag is set.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryAdapter;
import dk.velberel.bnet.gallery.GalleryImageView;

import java.util.ArrayList;
import java.util.Collection;

public class NewImageAdapter extends ArrayAdapter<MediaItem> {
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private final Context mContext;
    private GalleryAdapter.GalleryListener mGalleryListener;
    private boolean selectionMode = false;

    public NewImageAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    public NewImageAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
    }

    /**
     * Returns the backing list itself, so changing it directly skips notifyDataSetChanged and the
     * grid does not redraw until something else notifies.
     */
    public ArrayList<MediaItem> getAllItems() {
        return mediaItems;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    public ArrayList<MediaItem> getSelectedItems() {
        // Builds a new list on each call, in display order; it is empty when nothing is selected.
        ArrayList<MediaItem> selectedList = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            if (item.isSelected()) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

    /**
     * Creates a new ImageView or reuses one passed by the AdapterView
     *
     * @param position    index in the list, starting with 0 at the top
     * @param convertView The image to reuse
     * @param parent      The parent view group
     * @return The imageview for the Adapterview
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GalleryImageView view;
        // The cast means the parent must hand back only GalleryImageView instances this adapter
        // created.
        if (convertView == null) {
            view = new GalleryImageView(mContext);
        } else {
            view = (GalleryImageView) convertView;
        }

        // The current selectionMode goes to each view as it is bound, so views track the flag only
        // when rebound.
        view.init(getItem(position), selectionMode);
        return view;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener galleryListener) {
        mGalleryListener = galleryListener;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Only stores the flag; views already on screen keep the old mode until getView binds them
        // again, for example after notifyDataSetChanged.
        this.selectionMode = selectionMode;
    }

    @Override
    public void add(MediaItem item) {
        mediaItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends MediaItem> collection) {
        mediaItems.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(MediaItem... items) {
        for (MediaItem item : items) {
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaItem getItem(int position) {
        return mediaItems.get(position);
    }
}
