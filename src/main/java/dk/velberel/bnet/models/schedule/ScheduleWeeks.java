/*
 * Holds one named schedule week with its days, sorted by SortOrder.
 */
package dk.velberel.bnet.models.schedule;

import java.io.Serializable;

public class ScheduleWeeks implements Comparable<ScheduleWeeks>, Serializable {

    public ScheduleDays[] Days;
    public int Id;
    public int OldSortOrder ;
    public String Title;
    public int SortOrder;

    public ScheduleDays getDay(int day){
        // Returns the first day whose number matches, or null if none does.
        for(ScheduleDays d : Days){
            if(d.getDayOfWeekInt() == day)
                return d;
        }
        return null;
    }

    @Override
    public int compareTo(ScheduleWeeks o) {
        return this.SortOrder - o.SortOrder;
    }
}
