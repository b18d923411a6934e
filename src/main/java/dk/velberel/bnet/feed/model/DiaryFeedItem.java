package dk.velberel.bnet.feed.model;

/**
 * A diary entry of the feed; it has only the common feed fields.
 */
public class DiaryFeedItem extends FeedItem {
}
