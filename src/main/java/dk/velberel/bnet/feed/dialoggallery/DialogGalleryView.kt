/*
 * Builds a horizontal, snapping media gallery from an inflated layout and keeps a current/total
 * page label in step with it. The constructor sets up the list and its layout manager.
 * addMediaItems then supplies the items, shows page 1 and updates the label each time scrolling
 * comes to rest.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import dk.velberel.bnet.R
import dk.velberel.bnet.feed.model.MediaItem

/**
 *
 *     Linear layout holding a horizontal, snapping list of media items and a label
 *     showing the current page out of the total number of items.
 */
class DialogGalleryView( context: Context, attrs: AttributeSet ) : LinearLayout( context, attrs ) {

    private lateinit var mediaScroller : RecyclerView
    private lateinit var textPageCount : TextView
    private lateinit var linearLayoutManager : LinearLayoutManager
    private lateinit var  galleryAdapter: DialogGalleryAdapter

    init {
        View.inflate( context, R.layout.dialog_gallery, this)
        mediaScroller = findViewById(R.id.media_pager)
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mediaScroller.layoutManager = linearLayoutManager
        textPageCount = findViewById(R.id.page_count)
        // LinearSnapHelper settles scrolling on the item closest to the centre. Because each item
        // fills the whole list, the list moves one page at a time.
        var snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mediaScroller)
    }

    private fun updatePageLabel(currentPage: Int, totalPages: Int) {
        textPageCount.text = "$currentPage/$totalPages"
    }

    fun addMediaItems( mediaItems: Array<MediaItem> ) {
        galleryAdapter = DialogGalleryAdapter(mediaItems )
        mediaScroller.adapter = galleryAdapter
        galleryAdapter.notifyDataSetChanged()
        mediaScroller.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The label is updated only after scrolling has fully stopped, not on every frame
                // of a fling or snap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = linearLayoutManager
                    // Positions start at zero, so one is added: after snapping to the third of
                    // five items, the first visible position is 2 and the label reads 3/5.
                    val position = layoutManager.findFirstVisibleItemPosition() + 1
                    updatePageLabel( position, mediaItems.size)
                }
            }
        })
        updatePageLabel( 1, mediaItems.size  )
    }
}
