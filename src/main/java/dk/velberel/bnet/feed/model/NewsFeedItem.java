package dk.velberel.bnet.feed.model;

/**
 * A news entry of the feed; it has only the common feed fields.
 */
public class NewsFeedItem extends FeedItem {
}
