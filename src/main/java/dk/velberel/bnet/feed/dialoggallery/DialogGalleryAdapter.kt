/*
 * Supplies a RecyclerView with one VideoPictureImageView per media item, sized MATCH_PARENT in
 * both directions so each item fills the list like a page. Binding passes the whole array along
 * with the item at the position, because the holder needs it when handling clicks.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.api.image.VideoPictureImageView
import dk.velberel.bnet.feed.model.MediaItem

class DialogGalleryAdapter(
    private val mediaItems: Array<MediaItem>)
    : RecyclerView.Adapter<DialogGalleryMediaHolder>() {

    override fun getItemCount() : Int { return mediaItems.size }

    override fun onBindViewHolder(holder: DialogGalleryMediaHolder, position: Int ) {
        holder.bindMediaItem( mediaItems[ position ], mediaItems )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int ) : DialogGalleryMediaHolder {
        val v = with(parent.context) {
            VideoPictureImageView(this)
        }
        v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return DialogGalleryMediaHolder(v)
    }
}
