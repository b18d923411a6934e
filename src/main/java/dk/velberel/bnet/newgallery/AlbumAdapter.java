/*
 * Feeds a list of album entries, each drawn as an AlbumItemView showing the album's name and
 * image. Items live in the adapter's own mediaItems list, so add, addAll, getCount and getItem are
 * overridden to use it and redraw with notifyDataSetChanged. ArrayAdapter methods not overridden
 * here, such as remove or clear, work on the base class storage and leave mediaItems alone.
 */
package dk.velberel.bnet.newgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velberel.bnet.gallery.GalleryAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class AlbumAdapter extends ArrayAdapter<AlbumItem> {
    private ArrayList<AlbumItem> mediaItems = new ArrayList<>();
    private final Context mContext;
    private GalleryAdapter.GalleryListener mGalleryListener;

    public AlbumAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    public AlbumAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
    }

    @Override
    public void add(AlbumItem item) {
        mediaItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends AlbumItem> collection) {
        mediaItems.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(AlbumItem... items) {
        for (AlbumItem item : items) {
            mediaItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public AlbumItem getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumItemView view;
        // A recycled view is reused only by casting it, so the parent must hand back only views
        // this adapter created, or a ClassCastException follows.
        if (convertView == null) {
            view = new AlbumItemView(mContext);
        } else {
            view = (AlbumItemView) convertView;
        }

        // Rebinding on every call puts the current position's album into a reused view.
        view.init(getItem(position));
        return view;
    }

    public void setGalleryListener(GalleryAdapter.GalleryListener galleryListener) {
        mGalleryListener = galleryListener;
    }
}
