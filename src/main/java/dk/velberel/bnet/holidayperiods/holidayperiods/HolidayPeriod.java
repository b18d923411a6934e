/*
 * Holds one holiday period as Gson reads it, with its date window, deadline and the per-day care
 * requirements for the child in relavantFor. As a ListItem it reports its start and end dates and
 * the HOLIDAYPERIOD type.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HolidayPeriod implements ListItem, Serializable {
    public Date Deadline;
    public Date HolidayEnd;
    public Date HolidayStart;
    public int Id;
    public boolean IsComplete;
    public String Name;
    public Date ShowFrom;
    @SerializedName("CareRequirements")
    public List<CareRequirements> careRequirements;
    public int relavantFor;

    @Override
    public int compareTo(Object obj) {
        HolidayPeriod other = (HolidayPeriod) obj;
        if (HolidayStart.before(other.HolidayStart)) {
            return -1;
        } else if (HolidayStart.after(other.HolidayStart)) {
            return +1;
        } else {
            Profile p = Profile.getInstance();
            Child self = p.getChildById(relavantFor);
            Child o = p.getChildById(other.relavantFor);
            return self.getDisplayName().compareTo(o.getDisplayName());
        }
    }

    @Override
    public Date getFrom() {
        return HolidayStart;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public type getType() {
        return type.HOLIDAYPERIOD;
    }

    @Override
    public Date getUntil() {
        return HolidayEnd;
    }
}
