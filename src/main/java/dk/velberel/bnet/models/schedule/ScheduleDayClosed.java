package dk.velberel.bnet.models.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A day on which the institution is closed.
 */
public class ScheduleDayClosed {
    /**
     * Read under the key Date, so the field name itself can change freely.
     */
    @SerializedName("Date")
    public Date date;
}
