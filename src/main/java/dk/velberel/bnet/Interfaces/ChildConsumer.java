package dk.velberel.bnet.Interfaces;

import androidx.annotation.NonNull;

import dk.velberel.bnet.models.profile.Child;

/**
 * A screen that shows data for one child, which is handed to it before it is shown.
 */
public interface ChildConsumer {
    /**
     * Called before the screen is shown, always with a child.
     */
    void setChild(@NonNull Child child);
}
