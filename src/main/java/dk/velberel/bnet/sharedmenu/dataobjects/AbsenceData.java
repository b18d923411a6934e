package dk.velberel.bnet.sharedmenu.dataobjects;

import java.util.Date;

/**
 * An absence (Type "Illness" or "DayOff") of one child, as posted to and returned by the absence
 * endpoint.
 */
public class AbsenceData {
    /**
     * UserId is the id of the child the absence belongs to.
     */
    public int UserId;
    public Date FirstAbsentDay;
    public Date LastAbsentDay;
    public String Comment;
    public String Cause;
    public String Type;
}
