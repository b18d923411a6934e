package dk.velberel.bnet.calendar.models.typeitems;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.CalendarRecipient;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serializable so items can be passed in bundles; fields are filled by Gson from the serialized
 * names.
 */
public class BaseCalendarItem implements Comparable<BaseCalendarItem>, Serializable {

    /**
     * Id of the calendar item
     */
    @SerializedName("Id")
    public String Id;

    /**
     * Start date of the calendar item
     */
    @SerializedName("StartDate")
    public Date startDate;

    /**
     * End date of the calendar item
     */
    @SerializedName("EndDate")
    public Date endDate;

    /**
     * The recipients of the calendar item
     */
    @SerializedName("Recipients")
    public List<CalendarRecipient> recipients;

    /**
     * The type of the calendar item
     */
    @SerializedName("ItemType")
    public CalendarItemType itemType;

    /**
     * Get Array of recipientIds
     *
     * @return Array of recipientIds
     */
    public int[] getRecipientIds() {
        // recipients must be non-null; an empty list gives an empty array.
        int[] recipientIds = new int[recipients.size()];
        for (int i = 0; i < recipients.size(); i++)
            recipientIds[i] = recipients.get(i).Id;
        return recipientIds;
    }

    /**
     * Check whether the id is a recipient of the calendar item
     *
     * @param id The id check on if is added
     * @return True if the id is a recipient, false otherwise
     */
    public boolean isRecipient(int id) {
        // Returns false for an empty list and throws if recipients is null.
        for (CalendarRecipient recipient : recipients) {
            if (recipient.Id == id)
                return true;
        }
        return false;
    }

    /**
     * Sorts by start date; on the same day, items of type Unknown come first
     * @param f other BaseCalendarItem
     * @return -1, 0 or 1
     */
    @Override
    public int compareTo(@NonNull BaseCalendarItem f) {
        // Items missing either start date compare as equal, so their order is left to the sort's
        // stability.
        if (this.startDate != null && f.startDate != null) {
            Calendar firstDate = Calendar.getInstance();
            firstDate.setTime(this.startDate);
            Calendar secondDate = Calendar.getInstance();
            secondDate.setTime(f.startDate);

            // Same calendar day in the device's default time zone; an Unknown item on that day
            // sorts before any other item, regardless of time.
            if(firstDate.get(Calendar.YEAR) == secondDate.get(Calendar.YEAR)
                    && firstDate.get(Calendar.DAY_OF_YEAR) == secondDate.get(Calendar.DAY_OF_YEAR)
                    && this.itemType == CalendarItemType.Unknown
                    && f.itemType != CalendarItemType.Unknown)
                return -1;
            else if(firstDate.get(Calendar.YEAR) == secondDate.get(Calendar.YEAR)
                && firstDate.get(Calendar.DAY_OF_YEAR) == secondDate.get(Calendar.DAY_OF_YEAR)
                && f.itemType == CalendarItemType.Unknown
                && this.itemType != CalendarItemType.Unknown)
                return 1;

            // Otherwise order by exact start instant; equal instants return 0.
            if (this.startDate.before(f.startDate))
                return -1;
            else if (this.startDate.after(f.startDate))
                return 1;
        }
        return 0;
    }
}
