package dk.velberel.bnet.calendar.models;

/**
 * Kind of a calendar entry, sent as "ItemType". The ordinal is the view type in
 * CalendarDayAdapter.
 */
public enum CalendarItemType {
    /**
     * Ordinals are adapter view types, so append only. Unknown is the fallback the deserializer
     * assigns.
     */
    Unknown,
    Absence,
    Activity,
    CheckinStatus,
    DailyMessage,
    Diary,
    HealthStatus,
    InstitutionHoliday,
    Invitation,
    MealPlan,
    ParentDialog,
    Playdate,
    SectionHeader,
    SleepRegistration
}
