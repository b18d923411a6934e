/*
 * Links ItemTouchHelper gestures on the rolling week list to the adapter: vertical drags reorder
 * rows through onItemMove and horizontal swipes remove them through onItemDismiss. During a swipe
 * it moves each row's main container itself and grows the background strip from the side the swipe
 * comes from. clearView puts both back afterwards.
 */
package dk.velberel.bnet.area.attendance.old.models;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PickupRollingTouchHelperCallback extends ItemTouchHelper.Callback {

	private final PickupRollingHelperAdapter mAdapter;

	public PickupRollingTouchHelperCallback(PickupRollingHelperAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Each view holder is cast to ScheduleWeekItem, so any other holder type in this list would
	 * throw here.
	 */
	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		((ScheduleWeekItem) viewHolder).resetView();
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		// Swipes skip the default drawing: only the foreground container is moved by dX, while the
		// background gets a width of |dX| and the container's height.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			ScheduleWeekItem swipeWeek = ((ScheduleWeekItem) viewHolder);
			View foreGroundView = swipeWeek.getMainContainer();
			foreGroundView.setTranslationX(dX);
			// A right swipe keeps the background at its default left edge; a left swipe aligns it
			// to the parent's right edge, so dX = -120 gives a 120 px strip on the right.
			if (dX > 0) {
				swipeWeek.getBackground().setLayoutParams(new RelativeLayout.LayoutParams((int) Math.abs(dX), swipeWeek.getMainContainer().getHeight()));
			} else {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), swipeWeek.getMainContainer().getHeight());
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				swipeWeek.getBackground().setLayoutParams(layoutParams);
			}
		} else {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public boolean onMove(RecyclerView recyclerView,
						  RecyclerView.ViewHolder source,
						  RecyclerView.ViewHolder target) {

		// Always returns true, so the helper treats every move as accepted once the adapter has
		// been told.
		mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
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
