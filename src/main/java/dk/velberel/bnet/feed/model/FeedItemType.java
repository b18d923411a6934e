package dk.velberel.bnet.feed.model;

/**
 * The kind of a feed entry. The JSON "Type" value is the constant name; the ordinal is the
 * RecyclerView view type in FeedAdapter.
 */
public enum FeedItemType {
    /**
     * Append only. Reordering shifts the view types in FeedAdapter.
     */
    Activity,
    CheckIn,
    Conference,
    Diary,
    MealPlan,
    MediaAlbum,
    Meta,
    News,
    Notification,
    Overview,
    Sticky,
    PlaydateInvitation
}
