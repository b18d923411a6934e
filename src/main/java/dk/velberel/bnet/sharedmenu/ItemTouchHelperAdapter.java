package dk.velberel.bnet.sharedmenu;

/**
 * An adapter whose rows can be swiped away.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Called when the row at position was swiped away.
     */
    void onItemDismiss(int position);
}
