package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;

/**
 * Base class for view holders for The recycler view that displays calendar items in the calendar page
 * ItemTouchHelperViewHolder is implemented for drag and drop
 */
public abstract class BaseItemView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    /**
     * The context argument is not stored here; subclasses that need it keep their own reference.
     */
    public BaseItemView(View itemView, Context ctx) {
        super(itemView);
    }

    /**
     * Setup the item view
     * @param item The calendar item to setup
     */
    public abstract void init(BaseCalendarItem item);

    /**
     * Make item swipeable
     * @return true if swipeable false otherwise
     */
    public abstract boolean isSwipeable();

    /**
     * Implemented from ItemTouchHelperViewHolder
     */
    @Override
    public abstract void onItemSelected();

    /**
     * Implemented from ItemTouchHelperViewHolder
     */
    @Override
    public abstract void onItemClear();
}
