package dk.velberel.bnet.feed.model;

/**
 * A photo/video album entry of the feed; its pictures are the common Media list.
 */
public class MediaAlbumFeedItem extends FeedItem {
}
