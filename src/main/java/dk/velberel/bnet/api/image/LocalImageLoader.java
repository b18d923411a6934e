package dk.velberel.bnet.api.image;

/**
 * Loader for images stored on the device. ImageViewWithLoading creates one, but loads its images
 * through VolleySingleton's image loader, so it needs nothing more.
 */
public class LocalImageLoader {
}
