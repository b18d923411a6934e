package dk.velberel.bnet.utils;

/**
 * A view that reports its layout changes to a LayoutSender.
 */
public interface LayoutListener {
    /**
     * Hands the view the sender to call on each layout change.
     */
    void setLayoutSender(LayoutSender layoutSender);
}
