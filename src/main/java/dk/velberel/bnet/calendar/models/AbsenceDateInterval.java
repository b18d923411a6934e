package dk.velberel.bnet.calendar.models;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.Date;

/**
 * The days an absence covers, from its start day to its end day, both included. An absence
 * without an end date covers its start day only.
 */
public class AbsenceDateInterval {
    private final Date startDate;
    private final Date endDate;
    private final CalendarAbsenceType absenceType;

    public AbsenceDateInterval(Date startDate, Date endDate, CalendarAbsenceType absenceType) {
        this.startDate = startDate;
        // A null end falls back to the start, so the interval covers that one day and equals and
        // hashCode can use endDate without a null check.
        this.endDate = endDate != null ? endDate : startDate;
        this.absenceType = absenceType;
    }

    public CalendarAbsenceType getAbsenceType() {
        return absenceType;
    }

    public boolean isDateInInterval(Date date) {
        return DateUtil.isDateInInterval(date, startDate, endDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbsenceDateInterval)) return false;
        AbsenceDateInterval other = (AbsenceDateInterval) o;
        // startDate must not be null, because equals and hashCode call it directly.
        return startDate.equals(other.startDate) && endDate.equals(other.endDate) && absenceType == other.absenceType;
    }

    @Override
    public int hashCode() {
        return (startDate.hashCode() * 31 + endDate.hashCode()) * 31 + (absenceType == null ? 0 : absenceType.hashCode());
    }
}
