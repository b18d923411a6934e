/*
 * Keeps one process-wide cache of calendar days fetched from the server, plus the child and
 * item-type filters applied when reading it. requestDay and requestDayInterval compare a wanted
 * date or range with the cached bounds dateFrom and dateTo, then call requestDays for just the
 * missing span. When the response arrives, days are stored by day string, absence intervals are
 * recorded, the bounds widen and month markers (EventDay) are rebuilt before the listener is told.
 * A non-null vfh marks a request in flight, and while it is set, new requests are skipped.
 */
package dk.velberel.bnet.calendar.util;

import android.content.Context;

import com.applandeo.materialcalendarview.EventDay;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.models.AbsenceDateInterval;
import dk.velberel.bnet.calendar.models.CalendarAbsenceType;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDayManager {
    /**
     * Shared singleton; instance(Context) creates it once and swaps in the latest context on every
     * call.
     */
    private static CalendarDayManager instance;
    private        Context            ctx;
    private Date selectedDate = new Date();
    private Date currentDate = new Date();

    /**
     * Together with dateTo, bounds the days the cache is taken to cover. Both start at the current
     * moment and only widen as responses arrive.
     */
    private Date dateFrom = new Date();
    private Date dateTo   = new Date();
    /**
     * Size in days of the extra margin fetched beyond the cached bounds; 120 means about four
     * months on each side.
     */
    private int  autoFetchDays         = 120;

    private VolleyFeedHandles vfh;

    /**
     * Holds only days that had at least one item, keyed by DateUtil.dayString.
     */
    private Map<String, CalendarDay>            dictDay           = new HashMap<>();
    private Map<String, AbsenceCalendarItem> dictAbsenceDayMark = new HashMap<>();
    private List<AbsenceDateInterval>        arrAbsenceIntervals = new ArrayList<>();
    private List<EventDay>                   eventDaysPremade    = new ArrayList<>();

    /**
     * Despite the name, these are item types that are hidden: an item whose type is in this list
     * is dropped by getItemsForDateWithFilter.
     */
    private List<CalendarItemType> filterItemsActivated = new ArrayList<>();
    private List<Child>            childrenSelected     = new ArrayList<>();

    private CalendarDayManagerListener callback;

    public static CalendarDayManager instance(Context context) {
        if (instance == null) {
            instance = new CalendarDayManager();
            // On first creation every child in the profile is selected, so nothing is filtered by
            // child.
            instance.addFilterChildAsSelected(Profile.getInstance().getChildList());
        }
        instance.ctx = context;
        return instance;
    }

    public void addFilterChildAsSelected(Child child) {
        childrenSelected.add(child);
    }

    public void addFilterChildAsSelected(List<Child> children) {
        childrenSelected.addAll(children);
    }

    /**
     * With several children selected, this returns 0. With exactly one selected, it returns that
     * child's profile index, shifted by one when the profile has more than one child. For example,
     * with three children and the second one selected, the result is 2; with a single-child
     * profile, it is 0. If the selected child is not in the profile, indexOf gives -1, so the
     * result is 0 or -1.
     */
    public int childFilterIndexToShow() {
        int index = 0;
        if (childrenSelected.size() > 1) {
            index = 0;
        } else if (childrenSelected.size() == 1) {
            index = (Profile.getInstance().getChildList().size() > 1)
                    ? Profile.getInstance().getChildList().indexOf(childrenSelected.get(0)) + 1
                    : Profile.getInstance().getChildList().indexOf(childrenSelected.get(0));
        }
        return index;
    }

    public void clearFilterChildred() {
        childrenSelected.clear();
    }

    public void clearTypeFilter() {
        filterItemsActivated.clear();
    }

    /**
     * Markers are built from the cache only when the prebuilt list is empty. The child and type
     * filters are applied on every call, so toggling a filter needs no rebuild.
     */
    public List<EventDay> getEventDays() {
        if (eventDaysPremade != null && eventDaysPremade.size() > 0) {
            return filterEventDays(eventDaysPremade);
        }
        buildEventDays();
        return filterEventDays(eventDaysPremade);
    }

    public List<BaseCalendarItem> getItemsForCurrentDateWithFilter() {
        return getItemsForDateWithFilter(currentDate);
    }

    public List<BaseCalendarItem> getItemsForDatesWithFilter(List<Date> dates) {
        ArrayList<BaseCalendarItem> items = new ArrayList<>();
        for(Date d: dates){
            items.addAll(getItemsForDateWithFilter(d));
        }
        return items;
    }
    public List<BaseCalendarItem> getItemsForDateWithFilter(Date date) {
        List<BaseCalendarItem> unFiltered = getItemsForDate(date);
        List<BaseCalendarItem> filtered   = new ArrayList<>();
        for (BaseCalendarItem item : unFiltered) {
            // An item passes if any of its recipient ids matches a selected child and its type is
            // not hidden.
            if (isRecipientInSelectedChildren(item.getRecipientIds()) && !filterItemsActivated.contains(item.itemType)) {
                if (item.itemType == CalendarItemType.InstitutionHoliday) {
                    // Institution holidays are put at the front, so with two of them the later one
                    // in the source list ends up first.
                    filtered.add(0, item);
                } else {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    public List<BaseCalendarItem> getItemsForSelectedDateWithFilter() {
        return getItemsForDateWithFilter(selectedDate);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public boolean hasDateAnyCalendarItems(Date date) {
        List<BaseCalendarItem> items = getItemsForDateWithFilter(date);
        return items != null && items.size() > 0;
    }

    /**
     * Relies on DateUtil.isDateInInterval to test the date against the cached bounds.
     */
    public boolean hasDateBeenCached(Date date) {
        return DateUtil.isDateInInterval(date, dateFrom, dateTo);
    }

    public boolean hasDateIntervalBeenCached(Date dateFrom, Date dateTo) {
        boolean from = hasDateBeenCached(dateFrom);
        boolean to   = hasDateBeenCached(dateTo);
        return from && to;
    }

    public boolean isAnyFilterActive() {
        // Compares counts only: a profile of two children with two selected counts as unfiltered
        // by child.
        boolean isChildrenFiltered = Profile.getInstance().childList.size() != childrenSelected.size();
        return isChildrenFiltered || filterItemsActivated.size() > 0;
    }

    public boolean isDateAbsence(Date date) {
        return getAbsence(date).size() > 0;
    }

    public boolean isFilterTypeActivated(CalendarItemType type) {
        if (filterItemsActivated.contains(type)) return true;
        return false;
    }

    public boolean isRequesting() {
        // vfh is set when requestDays starts and cleared in both network callbacks, so this is
        // true exactly while a fetch is pending.
        return vfh != null;
    }

    public void requestDay(Date date, CalendarDayManagerListener callback) {
        // Stored even when a request is already pending, so that request's result is reported to
        // this newest listener and no new fetch starts.
        this.callback = callback;
        Date fetchFrom = DateUtil.addDays(-autoFetchDays, dateFrom);
        Date fetchTo   = DateUtil.addDays(autoFetchDays, dateTo);
        // Today always refetches a window around the cached range when no request is pending.
        // Other dates fetch only the missing side.
        if (!isRequesting() && DateUtil.isSameDay(date, new Date())) {
            requestDays(fetchFrom, fetchTo);
        }
        else if (!isRequesting()) {
            if (date.after(dateTo) && date.before(dateFrom)) {
                requestDays(fetchFrom, fetchTo);
            } else if (date.after(dateTo)) {
                // Fetches from the cached end to whichever is later, the 120-day margin or the
                // date itself. For example, with dateTo on 10 Jan and a wanted date of 1 Jul, the
                // margin ends around 10 May, so the fetch runs from 10 Jan to 1 Jul.
                requestDays(dateTo, fetchTo.after(date) ? fetchTo : date);
            } else if (date.before(dateFrom)) {
                requestDays(fetchFrom.before(date) ? fetchFrom : date, dateFrom);
            } else {
                // The date is inside the cached bounds, so the listener is told right away. Unlike
                // the network path, callback is not cleared here.
                callback.requestedCalendarContentReady();
            }
        }
    }

    public void requestDayInterval(Date fromDate, Date toDate, CalendarDayManagerListener callback) {
        this.callback = callback;
        if (!isRequesting()) {
            // When both ends are uncached, the fetch also spans the gap to the cache, so no hole is
            // left once the bounds grow.
            if (!hasDateBeenCached(fromDate) && !hasDateBeenCached(toDate)) {
                requestDays(fromDate.after(dateTo) ? dateTo : fromDate, toDate.before(dateFrom) ? dateFrom : toDate);
            } else {
                if (!hasDateBeenCached(fromDate)) {
                    // Only the start is uncached, so the fetch runs up to the current lower bound
                    // to join the cached range.
                    requestDays(fromDate, dateFrom);
                } else if (!hasDateBeenCached(toDate)) {
                    requestDays(dateTo, toDate);
                } else {
                    callback.requestedCalendarContentReady();
                }
            }
        }
    }

    public void resetManager() {
        // Cancels the in-flight calendar request by its tag. The child and type filters are not
        // reset here.
        if (vfh != null) vfh.cancelRequest("getCalendarData");
        vfh = null;
        callback = null;

        dateFrom = new Date();
        dateTo = new Date();
        dictDay = new HashMap<>();
        dictAbsenceDayMark = new HashMap<>();
        arrAbsenceIntervals = new ArrayList<>();
        eventDaysPremade = new ArrayList<>();
        selectedDate = new Date();
    }

    public void setCurrentDate(Date date) {
        currentDate = date;
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
    }

    /**
     * Called once it hides the type, and called again it shows the type again.
     */
    public void toggleFilterType(CalendarItemType type) {
        if (filterItemsActivated.contains(type)) {
            filterItemsActivated.remove(type);
        } else {
            filterItemsActivated.add(type);
        }
    }

    /**
     * Checked per marker date in filterEventDays, so a day shows a marker only if at least one
     * item survives the current filters.
     */
    private boolean doesDateHasFilteredItems(Date date) {
        List<BaseCalendarItem> items = getItemsForDateWithFilter(date);
        return items.size() > 0;
    }

    private List<EventDay> filterEventDays(List<EventDay> eventDays) {
        List<EventDay> filtered = new ArrayList<>();
        for (EventDay day : eventDays) {
            if (doesDateHasFilteredItems(day.getCalendar().getTime())) {
                filtered.add(day);
            }
        }
        return filtered;
    }

    /**
     * Illness wins over DayOff. Any other mix gives Unknown, and buildEventDays then adds no
     * marker for that day.
     */
    public CalendarAbsenceType absencePriority(List<CalendarAbsenceType> absences) {
        if (absences.contains(CalendarAbsenceType.Illness)) return CalendarAbsenceType.Illness;
        else if (absences.contains(CalendarAbsenceType.DayOff)) return CalendarAbsenceType.DayOff;
        return CalendarAbsenceType.Unknown;
    }

    public List<CalendarAbsenceType> absenceTypes(Date date) {
        List<AbsenceDateInterval> absences = getAbsence(date);
        List<CalendarAbsenceType> types    = new ArrayList<>();
        for (AbsenceDateInterval interval : absences) {
            if (!types.contains(interval.getAbsenceType())) {
                types.add(interval.getAbsenceType());
            }
        }
        return types;
    }

    /**
     * Appends to eventDaysPremade without clearing it first. Absence days get a vacation or
     * sickness icon, and other cached days get the plain event indicator.
     */
    private void buildEventDays() {
        for (String key : dictDay.keySet()) {
            CalendarDay     day      = dictDay.get(key);
            Calendar        calendar = Calendar.getInstance();
            calendar.setTime(day.day);
            if (isDateAbsence(day.day)) {
                List<CalendarAbsenceType> types    = absenceTypes(day.day);
                CalendarAbsenceType priorityType = absencePriority(types);
                if (priorityType == CalendarAbsenceType.DayOff) {
                    EventDay event = new EventDay(calendar, R.drawable.calendar_icon_vacation);
                    eventDaysPremade.add(event);
                } else if (priorityType == CalendarAbsenceType.Illness) {
                    EventDay event = new EventDay(calendar, R.drawable.calendar_icon_sickness);
                    eventDaysPremade.add(event);
                }
            } else {
                EventDay event = new EventDay(calendar, R.drawable.calendar_month_event_indicator);
                eventDaysPremade.add(event);
            }
        }
    }

    private List<AbsenceDateInterval> getAbsence(Date date) {
        List<AbsenceDateInterval> absences = new ArrayList<>();
        for (AbsenceDateInterval interval : arrAbsenceIntervals) {
            // The contains check compares intervals with AbsenceDateInterval.equals, so
            // overlapping fetches that record the same interval again are counted once.
            if (interval.isDateInInterval(date) && !absences.contains(interval)) {
                absences.add(interval);
            }
        }
        return absences;
    }

    private List<BaseCalendarItem> getItemsForDate(Date date) {
        List<BaseCalendarItem> items  = new ArrayList<>();
        if(date != null) {
            String       key  = DateUtil.dayString(date);
            CalendarDay  day  = dictDay.get(key);
            if (day != null && day.calendarItems != null) {
                // Returns the cached day's own list, not a copy; callers here only read it.
                items = day.calendarItems;
            }
            return items;
        }
        // A null date gives null rather than an empty list.
        return null;
    }

    private List<BaseCalendarItem> getItemsForSelectedDate() {
        List<BaseCalendarItem> items = new ArrayList<>();
        if(selectedDate != null) {
            String       key  = DateUtil.dayString(selectedDate);
            CalendarDay  day  = dictDay.get(key);
            if (day != null && day.calendarItems != null) {
                items = day.calendarItems;
            }
            return items;
        }
        return null;
    }

    private boolean isRecipientInSelectedChildren(int[] recipientIds) {
        // Scans every selected child against every recipient id. An empty recipient array or an
        // empty selection returns false.
        Boolean result = false;
        for (Child filterChild : childrenSelected) {
            for (int recepientId : recipientIds) {
                if (recepientId == filterChild.id) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void requestDay(Date date) {
        Date fetchFrom = DateUtil.addDays(-autoFetchDays, dateFrom);
        Date fetchTo   = DateUtil.addDays(autoFetchDays, dateTo);
        if (date.after(dateTo) && date.before(dateFrom)) {
            requestDays(fetchFrom, fetchTo);
        } else if (date.after(dateTo)) {
            requestDays(dateTo, fetchTo);
        } else if (date.before(dateFrom)) {
            requestDays(fetchFrom, dateFrom);
        } else {
            callback.requestedCalendarContentReady();
            callback = null;
        }
    }

    private void requestDays(Date fromDate, Date toDate) {
        // Assigning vfh here is what makes isRequesting true until one of the callbacks below
        // clears it.
        vfh = new VolleyFeedHandles(ctx);
        vfh.getCalendarData(DateUtil.dayString(fromDate), DateUtil.dayString(toDate), new NetworkListener<CalendarDay[]>() {
            @Override
            public void onError(String errorDescription, int errorCode, byte[] raw) {
                // On failure the cache bounds are left as they were, so the same range can be
                // asked for again.
                callback.requestedCalendarContentFailed();
                callback = null;
                vfh = null;
            }

            @Override
            public void acceptResponse(CalendarDay[] days) {
                for (CalendarDay day : days) {
                    for (BaseCalendarItem item : day.calendarItems) {
                        if (item.itemType == CalendarItemType.Absence) {
                            AbsenceCalendarItem absenceItem = (AbsenceCalendarItem) item;
                            setupAbsence(absenceItem, day.day);
                        }
                    }
                    // Days with no items are not stored, but they still widen the bounds below, so
                    // an empty day counts as cached.
                    if (day.calendarItems.size() > 0) {
                        String dayString = DateUtil.dayString(day.day);
                        dictDay.put(dayString, day);
                    }
                    // The bounds grow only to the days the response actually contains, not to the
                    // requested range.
                    if (day.day.after(dateTo)) {
                        dateTo = day.day;
                    }
                    if (day.day.before(dateFrom)) {
                        dateFrom = day.day;
                    }
                }
                // Markers are rebuilt after all days are merged, so they include the new absence
                // intervals.
                buildEventDays();
                callback.requestedCalendarContentReady();
                callback = null;
                vfh = null;
            }
        });
    }

    private void setupAbsence(AbsenceCalendarItem item, Date day) {
        String dayString = DateUtil.dayString(day);
        // Keyed by day, so a later absence item for the same day replaces the earlier one.
        dictAbsenceDayMark.put(dayString, item);
        // Only items with a start date create an interval. An item without one is marked for its
        // day but does not count in isDateAbsence.
        if (item.startDate != null) {
            AbsenceDateInterval interval = new AbsenceDateInterval(item.startDate, item.endDate, item.AbsenceType);
            arrAbsenceIntervals.add(interval);
        }
    }
}
