package dk.velberel.bnet.Interfaces;

/**
 * The user's answer to the prominent disclaimer shown before background location is asked for
 * (AlertManager.showProminentDisclaimerForBackgroundLocation).
 */
public interface OnBackgroundLocationProminentDisclaimerUserAction {
    void disclaimerAccepted();

    /**
     * The disclaimer was declined; the caller decides how to go on without background location.
     */
    void disclaimerRejected();
}
