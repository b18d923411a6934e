package dk.velberel.bnet.utils;

/**
 * Told when a view's layout changed.
 */
public interface LayoutSender {
    /**
     * Called after the layout changed; it carries no details.
     */
    void onLayoutChange();
}
