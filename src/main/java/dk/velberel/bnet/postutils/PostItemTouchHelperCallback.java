/*
 * Drives swipe gestures on mail rows for a RecyclerView's ItemTouchHelper. getMovementFlags
 * decides which swipe directions are allowed. onChildDraw slides the row's main container and
 * stretches a coloured background to the width swiped so far. onSwiped passes a finished swipe to
 * the adapter, as a delete for START and an archive for END. Rows can never be reordered, since no
 * drag flags are set and onMove returns false.
 */
package dk.velberel.bnet.postutils;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.IDualTouch;

public class PostItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final IPostTouchHelperAdapter mAdapter;
    private final SlideType mSlideType;

    public PostItemTouchHelperCallback(IPostTouchHelperAdapter adapter, SlideType slideType) {
        mAdapter = adapter;
        mSlideType = slideType;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Tells the holder that the gesture has ended, so it can hide its swipe backgrounds and
        // undo the slide.
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every holder must implement IDualTouch, or this cast throws. A swipeable row in
        // SlideType.NONE may swipe only toward START (delete), rows in other modes may swipe both
        // ways, and non-swipeable rows get 0.
        final int swipeFlags = ((  (IDualTouch) viewHolder ).isSwipeable()) ? (  (mSlideType == SlideType.NONE) ? ItemTouchHelper.START : (ItemTouchHelper.END | ItemTouchHelper.START)  ) : 0;
        // Drag flags are 0, so a long press starts no drag even though isLongPressDragEnabled
        // returns true.
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        IDualTouch postMsgView = (IDualTouch) viewHolder;

        // super.onChildDraw is not called, so ItemTouchHelper never moves the whole itemView; only
        // the inner container slides, and the backgrounds stay in place beneath it.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            postMsgView.getMainContainer().setTranslationX(dX);

            // A right swipe of dX = 120 gives the positive background a 120-pixel strip at the
            // left edge, as tall as the row; the getter also hides the negative background.
            if (dX > 0) {
                postMsgView.getPositiveBackground().setLayoutParams(new RelativeLayout.LayoutParams((int)Math.abs(dX), postMsgView.getMainContainer().getHeight()));
            }
            else {
                // A left swipe pins the negative background to the right edge with a width of
                // |dX|, so it is uncovered as the container moves left.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)Math.abs(dX), postMsgView.getMainContainer().getHeight());
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                postMsgView.getNegativeBackground().setLayoutParams(params);
            }
        }

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {

        // The int passed here is the swipe direction, so it is compared with START and END.
        if (actionState == ItemTouchHelper.START) {
            mAdapter.onItemDelete(viewHolder.getAdapterPosition());
        }
        else if (actionState == ItemTouchHelper.END) {
            mAdapter.onItemArchive(viewHolder.getAdapterPosition());
        }

    }

}
