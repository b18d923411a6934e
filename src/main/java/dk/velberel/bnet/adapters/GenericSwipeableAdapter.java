package dk.velberel.bnet.adapters;

import android.content.Context;

import dk.velberel.bnet.sharedmenu.ISwipeableAdapter;

import java.util.List;

/**
 * A GenericAdapter whose rows can be swiped; GenericSimpleItemTouchHelperCallback forwards the
 * swipe events to it.
 */
public abstract class GenericSwipeableAdapter<T> extends GenericAdapter<T> implements ISwipeableAdapter {

    /**
     * The list is copied as in GenericAdapter. The ISwipeableAdapter methods are left to
     * subclasses.
     */
    public GenericSwipeableAdapter(Context context, List<T> items) {
        super(context, items);
    }
}
