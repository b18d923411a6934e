package dk.velberel.bnet.feed.model;

/**
 * A feed entry that carries downloadable attachments.
 */
public interface IAttachmentFeedItem {
    /**
     * Lets a view list attachments without knowing the concrete feed type.
     */
    FeedAttachment[] getAttachments();
}
