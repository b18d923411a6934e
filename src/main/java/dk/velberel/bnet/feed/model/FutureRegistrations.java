package dk.velberel.bnet.feed.model;

/**
 * Per child: whether illness, days off or daily messages are registered for coming days.
 */
public class FutureRegistrations {
    /**
     * Missing keys read as false, because Gson leaves primitives at their default.
     */
    public boolean HasFutureIllness;
    public boolean HasFutureDayOff;
    public boolean HasFutureDailyMessages;
}
