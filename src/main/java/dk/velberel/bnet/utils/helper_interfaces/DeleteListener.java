package dk.velberel.bnet.utils.helper_interfaces;

/**
 * Asks for the shown item to be deleted.
 */
public interface DeleteListener {
    /**
     * Takes no argument: the listener must already know the item.
     */
    void delete();
}
