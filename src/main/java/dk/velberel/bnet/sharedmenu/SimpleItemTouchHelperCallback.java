/*
 * Lets rows of a RecyclerView be swiped toward the start to dismiss them, with no dragging.
 * getMovementFlags lets a row swipe only if it is a HistoryItemView that reports isSwipeable.
 * During a swipe, onChildDraw moves the row's main container and stretches its negative background
 * into the gap it leaves. A finished swipe passes the row's adapter position to the adapter. Start
 * and end of the gesture are forwarded to rows that implement ItemTouchHelperViewHolder.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets history rows be swiped to the start to dismiss them. While swiping, the row's main
 * container follows the finger and its negative background grows behind it.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives each completed swipe as an adapter position and does the dismissing.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Any other holder, or a row that says no, gets no flags, so ItemTouchHelper ignores
        // gestures on it.
        boolean swipeable = viewHolder instanceof HistoryItemView && ((HistoryItemView) viewHolder).isSwipeable();
        return makeMovementFlags(0, swipeable ? ItemTouchHelper.START : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof HistoryItemView) {
            HistoryItemView item = (HistoryItemView) viewHolder;
            // Example: dX = -120 moves the main container 120 px left and makes the negative
            // background 120 px wide at the parent's right edge, filling the revealed gap. Super
            // is not called on this path, so the itemView itself stays in place.
            item.getMainContainer().setTranslationX(dX);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.abs(dX), item.getMainContainer().getHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            item.getNegativeBackground().setLayoutParams(params);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state may come with a null holder, which instanceof rejects.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Super first resets the default item state, then the row puts its own main container
        // back.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
