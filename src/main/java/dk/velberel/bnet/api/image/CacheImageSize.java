package dk.velberel.bnet.api.image;

/**
 * Resolution the server scales a requested image to (sent by name as MaxResolution).
 */
public enum CacheImageSize {
    /**
     * The name itself is sent, so renaming the constant changes requests.
     */
    SMALL
}
