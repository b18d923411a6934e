/*
 * Shows one media item in the dialog gallery and, on a tap, opens either a player for that single
 * item or a mini gallery of all items starting at the tapped one. bindMediaItem must run before
 * any click, because it sets the lateinit item array that onClick and findIndex read.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.activities.MiniGalleryActivity
import dk.velberel.bnet.activities.VideoActivity
import dk.velberel.bnet.api.image.VideoPictureImageView
import dk.velberel.bnet.feed.model.MediaItem
import java.io.Serializable

class DialogGalleryMediaHolder( v : View) : RecyclerView.ViewHolder(v), View.OnClickListener {
    private var view = v as VideoPictureImageView
    private lateinit var allItems : Array<MediaItem>
    private var mediaItem: MediaItem? = null

    init {
        v.setOnClickListener(this)
    }

    /**
     * Compares url with each item's thumbnail URL for images and its image URL for other types,
     * and returns the first match, with two nulls counting as equal; if nothing matches, it
     * returns 0.
     */
    private fun findIndex(url: String?) : Int {
        var result = 0
        for (i in 0 until allItems.size) {
            val item = allItems[i]

            val itemUrl: String? =
                when {
                    item.type == MediaItem.MediaType.Image -> item.thumbnailUrl
                    else -> item.imageUrl
                }
            when {
                url == null && url == itemUrl -> return i
                url != null && url == itemUrl -> return i
            }
        }
        return result
    }

    fun bindMediaItem(specificItem: MediaItem, allItems: Array<MediaItem>) {
        mediaItem = specificItem
        this.allItems = allItems
        view.presentAttachmentMedia(specificItem)
    }

    override fun onClick(v: View?) {
        var intent: Intent
        intent = Intent(view.context, MiniGalleryActivity::class.java)

        if (v is VideoPictureImageView) {
            // These three types open VideoActivity with only the matched item, and the return
            // keeps the gallery intent below from also starting.
            if (v.mediaType == MediaItem.MediaType.Video || v.mediaType == MediaItem.MediaType.PhotoSound || v.mediaType == MediaItem.MediaType.Audio) {
                intent = Intent(view.context, VideoActivity::class.java)
                val index = findIndex(v.imageURL)
                intent.putExtra("item", allItems[index])
                view.context.startActivity(intent)
                return
            }
        }

        // Any other tap opens MiniGalleryActivity with the full list and the tapped item's index,
        // so it opens on that page.
        intent.putExtra("items", allItems.asList() as Serializable)
        if (v is VideoPictureImageView) {
            val index = findIndex((v as VideoPictureImageView).imageURL)
            intent.putExtra("index", index)
        }
        view.context.startActivity(intent)
    }

    companion object {
        private const val MEDIA_ITEM_KEY = "MEDIAITEMKEY"
    }
}
