package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.models.ListItem;

/**
 * Basic view for creating list item views
 */
public abstract class HistoryItemView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {


    /**
     * The context is not stored here; subclasses keep their own.
     */
    public HistoryItemView(View itemView, final Context mContext) {
        super(itemView);


    }


    /**
     * Populate the view with information for a history item
     *
     * @param item the data to show
     */
    public abstract void init(ListItem item);

    /**
     * Indicates whether the view is swipeable
     *
     * @return true if the view can be swiped
     */
    public abstract boolean isSwipeable();

    /**
     * @return The view which holds the main container layout
     */
    public abstract RelativeLayout getMainContainer();

    /**
     * @return The view which holds the negative background layout
     */
    public abstract RelativeLayout getNegativeBackground();

    /**
     * Touch helper callbacks; each subclass decides how to show and clear the swipe state.
     */
    @Override
    public abstract void onItemSelected();

    @Override
    public abstract void onItemClear();


}
