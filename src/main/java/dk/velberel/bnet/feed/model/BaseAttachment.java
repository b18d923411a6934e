package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * Common part of every downloadable attachment: server id, stored file name and display title.
 * Serializable so attachments can travel in Intents and Bundles.
 */
public class BaseAttachment implements Serializable {
    /**
     * The field names are the JSON keys, so renaming breaks parsing.
     */
    public int Id;
    public String FileName;
    public String Title;
}
