/*
 * The methods follow the ItemTouchHelper.Callback hooks: allowed directions, drawing while a row
 * is dragged, the finished swipe with its position and direction, and the reset after a swipe.
 * This lets each step be handed to the adapter.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows GenericSimpleItemTouchHelperCallback lets the user swipe.
 */
public interface ISwipeableAdapter {
    int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int position, int direction);

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
