package dk.velberel.bnet.area.genericform.models.customviewcontainers;

/**
 * Whether a field's value was changed by the user or set by the app.
 */
public enum FormViewInputChangeType {
    /**
     * Listeners get this with each change, so they can tell a value the app set from one the user
     * typed.
     */
    USER,
    AUTO
}
