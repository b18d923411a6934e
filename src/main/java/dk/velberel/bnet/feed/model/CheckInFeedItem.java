/*
 * Feed entry built locally for one child, with its type fixed to CheckIn by the constructor.
 */
package dk.velberel.bnet.feed.model;

public class CheckInFeedItem extends FeedItem {

    private final int mChildId;

    public CheckInFeedItem(int childId) {
        // Set here because the factory never creates this type from JSON.
        feedType = FeedItemType.CheckIn;
        mChildId = childId;
    }

    public int getChildId() {
        return mChildId;
    }
}
