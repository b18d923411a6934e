package dk.velberel.bnet.sharedmenu.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The message of one child for one day, as posted to the daily messages; an empty Message removes
 * it.
 */
public class DailyMessageData {
    public int UserId;
    /**
     * Gson reads and writes this field under the key "Date".
     */
    @SerializedName("Date")
    public Date date;
    public String Message;
}
