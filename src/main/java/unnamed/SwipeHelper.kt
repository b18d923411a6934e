/*
 * Lets rows of a RecyclerView swipe left only as far as the total width of their buttons, drawing
 * the buttons in the uncovered strip. swipedPosition marks the open row, buttonsBuffer keeps the
 * button objects drawn for each position, and recoverQueue holds rows to pass to
 * notifyItemChanged. getSwipeDirs, onSwiped and onChildDraw serve ItemTouchHelper, while the
 * list's touch listener routes taps to the open row's buttons and closes the row on touches
 * outside it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList

/**
 * Swiping a row to the left uncovers the buttons instantiateUnderlayButton gives for it. The row
 * stays open until another row is swiped or the list is touched elsewhere; tapping a button runs
 * its listener and closes the row.
 */
abstract class SwipeHelper(private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * -1 means no row is open.
     */
    private var swipedPosition = -1
    /**
     * Hit tests use the region a button records when drawn, so they must run on the same instances
     * that onChildDraw drew.
     */
    private val buttonsBuffer: MutableMap<Int, List<UnderlayButton>> = mutableMapOf()
    /**
     * Adding a position already queued is ignored, so a row is rebound once per drain.
     */
    private val recoverQueue = object : LinkedList<Int>() {
        override fun add(element: Int): Boolean {
            if (contains(element)) return false
            return super.add(element)
        }
    }

    /**
     * Returning false lets the list handle the touch as usual; this happens whenever no row is
     * open or the open row is not laid out.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { _, event ->
        if (swipedPosition < 0) return@OnTouchListener false
        val swipedViewHolder = recyclerView.findViewHolderForAdapterPosition(swipedPosition)
            ?: return@OnTouchListener false
        val swipedItem = swipedViewHolder.itemView
        val rect = Rect()
        swipedItem.getGlobalVisibleRect(rect)
        if (event.action == MotionEvent.ACTION_DOWN ||
            event.action == MotionEvent.ACTION_UP ||
            event.action == MotionEvent.ACTION_MOVE
        ) {
            val location = IntArray(2)
            recyclerView.getLocationOnScreen(location)
            val y = event.rawY.toInt()
            // The touch's screen y is compared with the open row's on-screen bounds; a down, move
            // or up outside them closes the row.
            if (rect.top < y && rect.bottom > y) {
                if (event.action == MotionEvent.ACTION_UP) {
                    // On release the first button whose region holds the point runs its listener,
                    // and the row closes.
                    buttonsBuffer[swipedPosition]?.forEach { button ->
                        if (button.handleClick(event.x, event.y)) {
                            recoverQueue.add(swipedPosition)
                            swipedPosition = -1
                            recoverSwipedItem()
                            return@OnTouchListener true
                        }
                    }
                }
                // Inside the row the touch is consumed only when it lies on a button, so other
                // touches on the row pass on to the list.
                return@OnTouchListener buttonsBuffer[swipedPosition]?.any { it.contains(event.x, event.y) } ?: false
            } else {
                recoverQueue.add(swipedPosition)
                swipedPosition = -1
                recoverSwipedItem()
            }
        }
        false
    }

    init {
        // This replaces any touch listener the list had before.
        recyclerView.setOnTouchListener(touchListener)
    }

    /** The buttons shown under the row at position when it is swiped. */
    abstract fun instantiateUnderlayButton(position: Int): List<UnderlayButton>

    /**
     * Each queued row is handed to notifyItemChanged so the adapter rebinds it; negative positions
     * are skipped.
     */
    @Synchronized
    private fun recoverSwipedItem() {
        while (!recoverQueue.isEmpty()) {
            val position = recoverQueue.poll() ?: continue
            if (position > -1) {
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    /**
     * A row without buttons cannot be swiped. The cache is refreshed for every other row but not
     * the open one, whose drawn buttons hold the live click regions.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.adapterPosition
        if (position < 0) return 0
        val buttons = instantiateUnderlayButton(position)
        if (position != swipedPosition) buttonsBuffer[position] = buttons
        return if (buttons.isEmpty()) 0 else super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        // A previously open row is queued to close when another row is swiped.
        if (swipedPosition != position && swipedPosition >= 0) {
            recoverQueue.add(swipedPosition)
        }
        swipedPosition = position
        buttonsBuffer[position] = instantiateUnderlayButton(position)
        recoverSwipedItem()
    }

    /**
     * A drag must cover half the row's width to count as a swipe.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.5f

    /**
     * A fling counts at a tenth of the default minimum speed.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float): Float = 0.1f * defaultValue

    /**
     * The cap on measured fling speed is five times the default.
     */
    override fun getSwipeVelocityThreshold(defaultValue: Float): Float = 5.0f * defaultValue

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val position = viewHolder.adapterPosition
        var translationX = dX
        // A row with no adapter position, such as one being removed, resets the open marker and
        // gets neither buttons nor translation from this call.
        if (position < 0) {
            swipedPosition = position
            return
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            val buttons = buttonsBuffer.getOrPut(position) { instantiateUnderlayButton(position) }
            val buttonWidth = buttons.sumOf { it.intrinsicWidth.toDouble() }.toFloat()
            // The row stops at the buttons' total width: with buttons 120 and 180 px wide, a drag
            // to -500 leaves the row at -300.
            translationX = maxOf(dX, -buttonWidth)
            drawButtons(c, viewHolder.itemView, buttons, translationX)
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    private fun drawButtons(canvas: Canvas, itemView: View, buttons: List<UnderlayButton>, dX: Float) {
        var right = itemView.right.toFloat()
        val total = buttons.sumOf { it.intrinsicWidth.toDouble() }.toFloat()
        for (button in buttons) {
            // Buttons fill the uncovered strip from the right edge leftwards in proportion to
            // their widths: at dX -150, buttons of 120 and 180 px get 60 and 90 px.
            val width = button.intrinsicWidth / total * -dX
            val left = right - width
            button.draw(canvas, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()))
            right = left
        }
    }

    fun interface UnderlayButtonClickListener {
        fun onClick()
    }

    /**
     * A button under a swiped row. The background is backgroundColor when given, otherwise the
     * color resource colorRes; the title is drawn in white at textSize sp.
     */
    class UnderlayButton(
        private val context: Context?,
        private val title: String,
        textSize: Float,
        private val colorRes: Int,
        private val backgroundColor: Int?,
        private val clickListener: UnderlayButtonClickListener
    ) {
        private var clickableRegion: RectF? = null
        /**
         * With a context the size is taken as sp and converted to pixels; without one it is used
         * as pixels.
         */
        private val textSizeInPixel: Float = if (context != null) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textSize, context.resources.displayMetrics
        ) else textSize
        private val horizontalPadding = 50.0f

        /**
         * Text width plus 50 px padding on each side, measured anew on each read.
         */
        val intrinsicWidth: Float
            get() {
                val paint = Paint()
                paint.textSize = textSizeInPixel
                return paint.measureText(title) + horizontalPadding * 2
            }

        fun draw(canvas: Canvas, rect: RectF) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // backgroundColor wins; otherwise colorRes is resolved, or red is used with no
            // context.
            paint.color = backgroundColor
                ?: if (context != null) ContextCompat.getColor(context, colorRes) else Color.RED
            canvas.drawRect(rect, paint)

            paint.color = Color.WHITE
            paint.textSize = textSizeInPixel
            paint.textAlign = Paint.Align.CENTER
            val bounds = Rect()
            paint.getTextBounds(title, 0, title.length, bounds)
            // Centres the text box vertically: with bounds from -30 to 8 the baseline sits 11 px
            // below the centre, so the glyphs span 19 px either side.
            val y = rect.top + rect.height() / 2 + bounds.height() / 2f - bounds.bottom
            canvas.drawText(title, rect.centerX(), y, paint)
            // Until first drawn a button has no region and never matches a touch.
            clickableRegion = rect
        }

        fun contains(x: Float, y: Float): Boolean = clickableRegion?.contains(x, y) ?: false

        fun handleClick(x: Float, y: Float): Boolean {
            if (contains(x, y)) {
                clickListener.onClick()
                return true
            }
            return false
        }
    }
}
