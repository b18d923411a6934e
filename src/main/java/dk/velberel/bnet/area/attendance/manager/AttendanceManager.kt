/*
 * Keeps one process-wide cache of a selected child's schedule and answers attendance questions
 * from it. setSelectedChild stores the child, clears the cached schedule and asks
 * VolleyFeedHandles for the expanded schedule. refreshScheduleCache repeats that fetch for the
 * same child. The callback stores a non-null result and reports success or failure through
 * OnFinishCaching. The query methods only read the cached schedule and fall back to null or true
 * while it is absent, and setSelectedChild must run before refreshScheduleCache.
 */
package dk.velberel.bnet.area.attendance.manager

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat

import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.attendance.old.models.BusinessHours
import dk.velberel.bnet.area.attendance.old.models.PickupOpeningDays
import dk.velberel.bnet.area.attendance.old.models.TimeStamp
import dk.velberel.bnet.models.PickupAfternoonActivities
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.schedule.AbsenceType
import dk.velberel.bnet.models.schedule.Schedule
import dk.velberel.bnet.models.schedule.ScheduleAbsence
import dk.velberel.bnet.models.schedule.ScheduleDayClosed
import dk.velberel.bnet.utils.NBToolbox.DateUtil

import java.util.Calendar
import java.util.Date

/**
 * The private constructor means callers reach the shared object only through instance.
 */
class AttendanceManager private constructor() {

    /**
     * Reading this before setSelectedChild throws UninitializedPropertyAccessException, so a
     * refresh before a child is chosen fails.
     */
    private lateinit var selectedChild: Child
    /**
     * Stays null until a fetch succeeds, and goes back to null whenever the child changes.
     */
    var schedule: Schedule? = null
        private set

    companion object {

        /**
         * The JVM initializes the HOLDER object on first access, so exactly one AttendanceManager
         * is built.
         */
        val instance: AttendanceManager by lazy {
            HOLDER.INSTANCE
        }
    }

    object HOLDER {
        val INSTANCE = AttendanceManager()
    }

    fun getBusinessHours(calendar: Calendar): BusinessHours? {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the Calendar day
        // constants tested below.
        return getBusinessHours(calendar.get(Calendar.DAY_OF_WEEK))
    }

    // Opening days are ordered Monday first, so Sunday is the seventh entry
    fun getBusinessHours(day: Int): BusinessHours? {
        val days = schedule?.OpeningDays

        if (days != null) {
            // For example, Calendar.SUNDAY (1) reads index 6, so a list of only five entries gives
            // null for Saturday and Sunday; any int outside the seven day constants also gives
            // null.
            when (day) {
                Calendar.MONDAY -> {
                    if (days.size > 0) {
                        val opening = days[0]
                        return convertToBusinessHours(opening)
                    }
                }
                Calendar.TUESDAY -> {
                    if (days.size > 1) {
                        val opening = days[1]
                        return convertToBusinessHours(opening)
                    }
                }
                Calendar.WEDNESDAY -> {
                    if (days.size > 2) {
                        val opening = days[2]
                        return convertToBusinessHours(opening)
                    }
                }
                Calendar.THURSDAY -> {
                    if (days.size > 3) {
                        val opening = days[3]
                        return convertToBusinessHours(opening)
                    }
                }
                Calendar.FRIDAY -> {
                    if (days.size > 4) {
                        val opening = days[4]
                        return convertToBusinessHours(opening)
                    }
                }
                Calendar.SATURDAY -> {
                    if (days.size > 5) {
                        val opening = days[5]
                        return convertToBusinessHours(opening)
                    }
                }
                Calendar.SUNDAY -> {
                    if (days.size > 6) {
                        val opening = days[6]
                        return convertToBusinessHours(opening)
                    }
                }
            }
        }

        return null
    }

    private fun convertToBusinessHours(openingDays: PickupOpeningDays): BusinessHours {
        // A side whose string is null or empty keeps the value BusinessHours() gave it.
        val businessHours = BusinessHours()

        // Each time is parsed only when its own string is set.
        if (!TextUtils.isEmpty(openingDays.opens)) {
            val open = openingDays.opens

            // Expects "HH:mm", so "07:30" gives hour 7 and minute 30; text after a second colon is
            // ignored, a string without a colon throws at index 1, and non-digits throw
            // NumberFormatException, and nothing here catches either one.
            val s = open.split(":".toRegex()).toTypedArray()

            val timeStamp = TimeStamp()
            timeStamp.hour = Integer.parseInt(s[0])
            timeStamp.minute = Integer.parseInt(s[1])

            businessHours.open = timeStamp
        }

        if (!TextUtils.isEmpty(openingDays.closes)) {
            val close = openingDays.closes

            val d = close.split(":".toRegex()).toTypedArray()

            val timeStamp = TimeStamp()
            timeStamp.hour = Integer.parseInt(d[0])
            timeStamp.minute = Integer.parseInt(d[1])

            businessHours.close = timeStamp
        }

        return businessHours
    }

    private fun cacheAttendanceData(context: Context, onFinish: OnFinishCaching) {
        val volleyFeedHandles = VolleyFeedHandles(context)

        // The request is keyed by both the child's id and its InstitutionId.
        volleyFeedHandles.getExpandedSchedule(selectedChild.id, selectedChild.InstitutionId, object : NetworkListener<Schedule> {
            override fun acceptResponse(data: Schedule?) {
                // A null body counts as a failure and leaves the earlier schedule as it was.
                if (data != null) {
                    schedule = data

                    onFinish.cachingSuccessful()
                } else {
                    onFinish.cachingFailed()
                }
            }

            // The error text, status code and body are dropped; the caller only learns that
            // caching failed.
            override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                onFinish.cachingFailed()
            }
        })
    }

    fun refreshScheduleCache(context: Context, onFinish: OnFinishCaching) {
        cacheAttendanceData(context, onFinish)
    }

    fun setSelectedChild(context: Context, child: Child, onFinish: OnFinishCaching) {
        selectedChild = child
        // Clearing first makes queries during loading answer from no data rather than from the
        // previous child's schedule, and a failed fetch leaves it null.
        schedule = null

        cacheAttendanceData(context, onFinish)
    }

    fun getDayStateIcon(date: Date, context: Context): Drawable? {
        val schedule = this.schedule
        if (schedule != null) {
            // DaysClosed and Absences are treated as required once a schedule is cached, and the
            // !! throws NullPointerException if either is null.
            val daysClosed = schedule.DaysClosed

            // Closing days are checked first, so a closed day shows the closing icon even when an
            // absence starts on the same date.
            for (closedDay in daysClosed!!) {
                if (DateUtil.isSameDay(closedDay.date, date)) {
                    return ContextCompat.getDrawable(context, R.drawable.attendance_absence_closingday)
                }
            }

            val absences = schedule.Absences

            for (absence in absences!!) {
                // Only the start date is compared, so the later days of a multi-day absence get no
                // icon.
                val startDate = absence.startDate

                if (DateUtil.isSameDay(startDate, date)) {
                    // Absence types other than Illness and DayOff give no icon, and the search
                    // moves on to the next absence.
                    if (absence.absenceType === AbsenceType.Illness) {
                        return ContextCompat.getDrawable(context, R.drawable.attendance_absence_sick)
                    } else if (absence.absenceType === AbsenceType.DayOff) {
                        return ContextCompat.getDrawable(context, R.drawable.attendance_absence_vacation)
                    }
                }
            }
        }

        return null
    }

    fun getAfternoonActivities(): Array<PickupAfternoonActivities>? {
        return schedule?.AfternoonActivities
    }

    fun getAllowChangingAfternoonActivities(): Boolean {
        val schedule = this.schedule

        if (schedule != null) {
            // A schedule without the flag counts as allowed, the same as when no schedule is
            // cached.
            if (schedule.AllowChangingAfternoonActivities == null) {
                return true
            }

            return schedule.AllowChangingAfternoonActivities!!
        }

        return true
    }
}
