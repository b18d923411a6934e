/*
 * Attachment type for feed entries that adds nothing to BaseAttachment; it is the element type of
 * the Attachments arrays.
 */
package dk.velberel.bnet.feed.model;

public class FeedAttachment extends BaseAttachment {
}
