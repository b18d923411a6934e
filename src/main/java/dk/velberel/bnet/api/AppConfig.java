package dk.velberel.bnet.api;

/**
 * Checks whether this build offers a menu item or quick action.
 */
public class AppConfig {

    /**
     * A null id list offers nothing, so the result is false.
     */
    public static boolean hasItem(int id, int[] itemIds) {
        if (itemIds == null)
            return false;
        for (int itemId : itemIds) {
            if (itemId == id)
                return true;
        }
        return false;
    }
}
