package dk.velberel.bnet.feed.model;

/**
 * One entry of the child gallery. MediaType 0 is a photo, anything else a video.
 */
public class NewMediaItem {
    public int Id;
    public String FileName;
    /**
     * Only 0 is a photo. Every other value, unknown ones included, is a video.
     */
    public int MediaType;
    public String PhotoDescription;
}
