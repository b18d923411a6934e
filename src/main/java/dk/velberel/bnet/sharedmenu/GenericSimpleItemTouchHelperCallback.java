/*
 * Plugs an ISwipeableAdapter into RecyclerView's ItemTouchHelper. The adapter decides which rows
 * may move, draws left swipes, handles finished swipes and resets rows afterwards. Dragging is
 * off: a long press never starts a drag, and onMove rejects every move.
 */
package dk.velberel.bnet.sharedmenu;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GenericSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ISwipeableAdapter mAdapter;

    public GenericSimpleItemTouchHelperCallback(ISwipeableAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The allowed directions come entirely from the adapter, row by row.
        return mAdapter.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false means no row is ever reordered.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {

        // Left swipes are drawn by the adapter, everything else by the default implementation
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            mAdapter.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        } else {
            // Right swipes and other states use the default drawing, which translates the row by
            // dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes, and it can be RecyclerView.NO_POSITION if
        // the row was removed in the meantime.
        mAdapter.onItemSwiped(viewHolder, viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The default clearView resets the view's translation first; the adapter then restores its
        // own row state.
        super.clearView(recyclerView, viewHolder);
        mAdapter.onItemClear(viewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true; // Otherwise onChildDraw is not called for swipes
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
