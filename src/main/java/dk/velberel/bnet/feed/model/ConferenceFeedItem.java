/*
 * Conference feed entry that Gson fills from JSON, with helpers over its timeslot array. Both
 * helpers read Timeslots directly, so it must be non-null before either is called.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConferenceFeedItem extends FeedItem implements IAttachmentFeedItem {

    public Timeslot[] Timeslots;
    public boolean EnableComments;
    public int Id;

    @SerializedName("Attachments")
    public FeedAttachment[] attachments;

    @Override
    public FeedAttachment[] getAttachments() {
        return attachments;
    }

    /**
     * Returns the latest SlotEnd, or null when there are no slots; with ends at 10:00, 11:30 and
     * 11:00 the loop keeps 11:30, and because before() is strict, equal ends keep the first slot.
     */
    public Date getLastTimeslot() {
        Timeslot last = null;
        for (Timeslot ts : Timeslots) {
            if (last == null || last.SlotEnd.before(ts.SlotEnd))
                last = ts;
        }
        if (last != null)
            return last.SlotEnd;

        return null;
    }

    /**
     * Collects the occupied slots whose ChildId matches a child in the Profile singleton's child
     * list; a slot is added once for each matching child, so duplicate children in that list give
     * duplicate entries.
     */
    public List<Timeslot> getMyTimeSlots() {
        List<Timeslot> myTimeSlots = new ArrayList<>();
        for (Timeslot ts : Timeslots) {
            if (ts.Occupied) {
                for (Child c : Profile.getInstance().getChildList()) {
                    if (c.id == ts.ChildId) {
                        myTimeSlots.add(ts);
                    }
                }
            }
        }
        return myTimeSlots;
    }
}
