package dk.velberel.bnet.models.schedule;

/**
 * Kind of absence of a child on a day.
 */
public enum AbsenceType {
    /**
     * Gson maps these by name, so renaming one breaks parsing of AbsenceType.
     */
    None,
    Illness,
    DayOff,
    Unknown
}
