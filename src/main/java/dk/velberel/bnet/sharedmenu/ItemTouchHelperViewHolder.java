package dk.velberel.bnet.sharedmenu;

/**
 * A row that shows when it is being swiped and when the swipe ended.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    /**
     * Called when a swipe ends; the row must undo whatever onItemSelected changed.
     */
    void onItemClear();
}
