/*
 * Supplies a GalleryImageView for each media item of one day group to the GalleryGrid. Items live
 * in this adapter's own mediaItems list rather than ArrayAdapter's storage, which is why getCount
 * and getItem are overridden and each add method notifies the grid itself. Whether tiles show
 * their selection overlay depends on the listener set through setGalleryListener.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.feed.model.MediaItem;

import java.util.ArrayList;
import java.util.Collection;

public class ImageAdapter extends ArrayAdapter<MediaItem> {

    private final Context mContext;
    private ArrayList<MediaItem> mediaItems = new ArrayList<>();
    private GalleryAdapter.GalleryListener mGalleryListener;

    public ImageAdapter(Context context) {
        // Resource 0 is passed because getView builds its tiles itself and never inflates a layout
        // from a resource.
        super(context, 0);
        mContext = context;
    }

    public ImageAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is cast back to GalleryImageView and rebound, so the grid must
        // only be given views from this adapter.
        GalleryImageView result;
        if(convertView == null)
            result = new GalleryImageView(mContext);
        else
            result = (GalleryImageView)convertView;
        MediaItem item = getItem(position);
        result.init(item, mGalleryListener != null && mGalleryListener.isInSelectionMode());
        return result;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener listener){
        mGalleryListener = listener;
    }

    public void add(MediaItem item){
        mediaItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Notifies the grid once for the whole collection.
     */
    public void addAll(Collection<? extends MediaItem> items)
    {
        mediaItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(MediaItem... items){
        for(MediaItem item: items){
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }
}
