/*
 * Per-child overview feed entry. The sub-items are kept in a private array, and getItems turns
 * that array into a list on first use. The child's display name is looked up in the Profile
 * singleton by ChildId.
 */
package dk.velberel.bnet.feed.model;

import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;
import java.util.List;

public class OverviewFeedItem extends FeedItem {

    public int ChildId;
    public String ChildFirstName;

    private OverviewSubType[] Items;
    private ArrayList<OverviewSubType> list;

    /**
     * Returns "" when the Profile singleton has no child with this ChildId.
     */
    public String getDisplayName() {
        if (Profile.getInstance().getChildById(ChildId) != null) {
            return Profile.getInstance().getChildById(ChildId).getDisplayName();
        }
        return "";
    }

    /**
     * The list is built once, skipping null entries, and then cached; Items must be non-null on
     * the first call, and arrays passed to setItems after that call do not change the returned
     * list.
     */
    public List<OverviewSubType> getItems() {
        if (list == null) {
             list = new ArrayList<>();
            for (OverviewSubType item : Items) {
                if (item != null)
                    list.add(item);
            }
        }
        return list;
    }

    public void setItems(OverviewSubType[] overviewSubTypes){
        Items = overviewSubTypes;
    }
}
