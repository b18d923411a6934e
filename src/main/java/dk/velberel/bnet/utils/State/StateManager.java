package dk.velberel.bnet.utils.State;

/**
 * Process-wide flags shared between screens. The translation flag is raised when an item is
 * translated or reset in a details view, so the feed redraws its rows on resume.
 */
public class StateManager {

    /**
     * The flag is static, so it starts false and lasts only as long as the process.
     */
    private static boolean translationDetailStateChanged = false;

    /**
     * The methods are synchronized, so a value set on one thread is seen by a read on another.
     */
    public static synchronized void setTranslationDetailStateChanged(boolean changed) {
        translationDetailStateChanged = changed;
    }

    public static synchronized boolean getTranslationDetailStateChanged() {
        return translationDetailStateChanged;
    }
}
