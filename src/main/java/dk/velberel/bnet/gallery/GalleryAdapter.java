/*
 * Groups media items into one GalleryItem per upload day and shows each group as a row of a
 * RecyclerView. addMediaItems sends every item through addMediaItemToGalleryItem, which finds the
 * item's group by comparing dates formatted as day-month-year. Uploads made at different times on
 * the same day therefore share a group, and groups stay in the order their first item arrived.
 * Each row's GalleryItemView gets the listener held at the time the row is created, so setListener
 * should be called before rows are built. getSelectedItems collects the selected media of all
 * groups.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.GalleryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryItemView> {
    private ArrayList<GalleryItem> items = new ArrayList<>();
    private final Context mContext;
    private GalleryListener mGalleryListener;
    private SimpleDateFormat headerFormat;

    public GalleryAdapter(Context mContext) {
        this.mContext = mContext;
        headerFormat = new SimpleDateFormat("d-M-y");
    }

    public interface GalleryListener {
        boolean isInSelectionMode();

        void onClick(MediaItem item, GalleryItem parent);

        void onLongClick(MediaItem item, GalleryItem parent);
    }

    /**
     * Notifies after every single item; addMediaItems notifies once more after its loop.
     */
    private void addMediaItem(MediaItem item)
    {
        addMediaItemToGalleryItem(item);
        notifyDataSetChanged();
    }

    private void addMediaItemToGalleryItem(MediaItem item)
    {
        GalleryItem galleryItem = getItem(item.uploadDate);
        if(galleryItem != null)
            galleryItem.addMediaItem(item);
        else
        {
            GalleryItem item2 = new GalleryItem(item.uploadDate);
            item2.addMediaItem(item);
            items.add(item2);
        }
    }

    /**
     * Linear scan over the groups by formatted day. Returns null when no group shares the day, so
     * the caller creates one.
     */
    private GalleryItem getItem(Date uploadDate)
    {
        for (GalleryItem item : items)
        {
            if(headerFormat.format(item.getDate()).equals(headerFormat.format(uploadDate)))
                return item;
        }
        return null;
    }

    public void addMediaItems(MediaItem... mediaItems){
        for(MediaItem item: mediaItems){
            addMediaItem(item);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(GalleryItemView holder, int position) {
        holder.init(items.get(position));
    }

    @Override
    public GalleryItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryItemView(view, mGalleryListener, mContext);
    }

    public void setListener(GalleryListener listener) {
        mGalleryListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Result order follows group order, then each group's own selected items.
     */
    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> result = new ArrayList<>();
        for(GalleryItem i:items){
            result.addAll(i.getSelectedItems());
        }
        return result;
    }
}
