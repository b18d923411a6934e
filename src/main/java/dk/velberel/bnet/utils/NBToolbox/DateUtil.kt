package dk.velberel.bnet.utils.NBToolbox

import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.area.attendance.old.models.TimeStamp
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Date helpers: formatting in the app's locale, day arithmetic and comparisons.
 */
object DateUtil {

    /**
     * Tried in order, longest first. parse may stop before the end of the text, so a shorter
     * pattern placed earlier would accept the date and drop the time.
     */
    private val jsonDatePatterns = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd"
    )

    /**
     * The millis are used as they are; the optional offset group is ignored.
     */
    private val netJsonDate = Regex("""/Date\((-?\d+)([+-]\d{4})?\)/""")

    /**
     * Without an application instance, the device's default locale is used.
     */
    private fun appLocale(): Locale = ApplicationContext.getInstance()?.locale ?: Locale.getDefault()

    /**
     * Formats the date with the pattern in the app's locale; with utc the time is given in UTC,
     * otherwise in the device's time zone. A null date gives "".
     */
    @JvmStatic
    fun datePickerDateString(date: Date?, format: String, utc: Boolean): String {
        if (date == null) return ""
        val formatter = SimpleDateFormat(format, appLocale())
        // Without utc, the device's time zone is used.
        if (utc) formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    @JvmStatic
    fun getFormattedDateStringFromDate(format: String, locale: Locale?, date: Date?): String {
        if (date == null) return ""
        return SimpleDateFormat(format, locale ?: appLocale()).format(date)
    }

    @JvmStatic
    fun getFormattedDateStringFromCalendar(format: String, locale: Locale?, calendar: Calendar): String {
        return getFormattedDateStringFromDate(format, locale, calendar.time)
    }

    /**
     * The date in one of DateFormat's styles (SHORT, MEDIUM, LONG, FULL) for the locale.
     */
    @JvmStatic
    fun getDeviceLocaleFormattedDateString(style: Int, locale: Locale?, calendar: Calendar): String {
        return DateFormat.getDateInstance(style, locale ?: appLocale()).format(calendar.time)
    }

    /**
     * The day as "yyyy-MM-dd"; used as the key of a calendar day.
     */
    @JvmStatic
    fun dayString(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /**
     * Parses a date from JSON: an ISO 8601 string (with or without fraction and zone), or the
     * "/Date(millis+zone)/" form. Anything else gives null.
     */
    @JvmStatic
    fun ParseJSONDate(value: String?): Date? {
        // The literal text "null" is treated as no date.
        if (value.isNullOrBlank() || value == "null") return null
        val text = value.trim()
        // find, not a full match, so the form may sit inside surrounding text.
        netJsonDate.find(text)?.let { return Date(it.groupValues[1].toLong()) }
        // Fractions longer than milliseconds (e.g. .1234567) are cut to three digits.
        val normalised = text.replace(Regex("""(\.\d{3})\d+"""), "$1").replace(Regex("""Z$"""), "+00:00")
        // For example, "2024-03-01T10:00:00.1234567Z" becomes "2024-03-01T10:00:00.123+00:00" and
        // matches the first pattern. Patterns without a zone read the time in the device's zone.
        for (pattern in jsonDatePatterns) {
            try {
                val formatter = SimpleDateFormat(pattern, Locale.US)
                // Non-lenient parsing rejects values like month 13 instead of rolling them over.
                formatter.isLenient = false
                return formatter.parse(normalised) ?: continue
            } catch (e: ParseException) {
                // try the next pattern
            } catch (e: IllegalArgumentException) {
                // try the next pattern
            }
        }
        return null
    }

    @JvmStatic
    fun addDays(days: Int, date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Rolls over month and year ends and keeps the wall-clock time, so across a daylight
        // saving change the span is 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return calendar.time
    }

    @JvmStatic
    fun addWeeks(weeks: Int, date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.WEEK_OF_YEAR, weeks)
        return calendar.time
    }

    @JvmStatic
    fun isSameDay(first: Date?, second: Date?): Boolean {
        if (first == null || second == null) return false
        val a = Calendar.getInstance().apply { time = first }
        val b = Calendar.getInstance().apply { time = second }
        // Compared in the device's time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun isSameYear(first: Date?, second: Date?): Boolean {
        if (first == null || second == null) return false
        val a = Calendar.getInstance().apply { time = first }
        val b = Calendar.getInstance().apply { time = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
    }

    @JvmStatic
    fun isYesterday(date: Date?): Boolean = isSameDay(addDays(-1, Date()), date)

    /**
     * Whole days from the date to now.
     */
    @JvmStatic
    fun daysAgo(date: Date): Long {
        // Rounded because a span across a daylight saving change is not whole days: 47 h / 24 h =
        // 1.96 gives 2. A future date gives a negative count.
        return Math.round((startOfDay(Date()).time - startOfDay(date).time).toDouble() / TimeUnit.DAYS.toMillis(1))
    }

    /**
     * Compares only the time of day: negative when first is earlier, 0 when equal to the minute,
     * positive when later.
     */
    @JvmStatic
    fun compareTimes(first: Date, second: Date): Int {
        val a = Calendar.getInstance().apply { time = first }
        val b = Calendar.getInstance().apply { time = second }
        val minutesA = a.get(Calendar.HOUR_OF_DAY) * 60 + a.get(Calendar.MINUTE)
        val minutesB = b.get(Calendar.HOUR_OF_DAY) * 60 + b.get(Calendar.MINUTE)
        // Seconds and milliseconds are ignored.
        return minutesA.compareTo(minutesB)
    }

    /**
     * The time of day of the date.
     */
    @JvmStatic
    fun getTimeStamp(date: Date?): TimeStamp {
        val timeStamp = TimeStamp()
        // A null date leaves the TimeStamp as constructed.
        if (date != null) {
            val calendar = Calendar.getInstance().apply { time = date }
            timeStamp.hour = calendar.get(Calendar.HOUR_OF_DAY)
            timeStamp.minute = calendar.get(Calendar.MINUTE)
        }
        return timeStamp
    }

    /**
     * The day of date at the time of day of timeStamp.
     */
    @JvmStatic
    fun addTimestamp(date: Date, timeStamp: TimeStamp): Date {
        val calendar = Calendar.getInstance()
        calendar.time = startOfDay(date)
        // Seconds and milliseconds stay 0 from startOfDay.
        calendar.set(Calendar.HOUR_OF_DAY, timeStamp.hour)
        calendar.set(Calendar.MINUTE, timeStamp.minute)
        return calendar.time
    }

    /**
     * A calendar at 00:00 of the day; month counts from 0 as in Calendar.
     */
    @JvmStatic
    fun getSetCalendar(year: Int, month: Int, dayOfMonth: Int): Calendar {
        val calendar = Calendar.getInstance()
        // clear removes the current time, so the result is exactly 00:00. For example, (2024, 0,
        // 31) is 31 January.
        calendar.clear()
        calendar.set(year, month, dayOfMonth)
        return calendar
    }

    @JvmStatic
    fun rollMonth(date: Date, months: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Adding months clamps the day: 31 January plus one month gives the last day of February.
        calendar.add(Calendar.MONTH, months)
        return calendar.time
    }

    @JvmStatic
    fun firstDateInMonth(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = startOfDay(date)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return calendar.time
    }

    @JvmStatic
    fun lastDateInMonth(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = startOfDay(date)
        // getActualMaximum gives 28 to 31 depending on the month and leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return calendar.time
    }

    /**
     * The ISO 8601 week number of the date.
     */
    @JvmStatic
    fun weekNumber(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        // Monday as first day and at least 4 days in week 1 give ISO numbering. Only the week is
        // returned, and its week-year may differ from the date's year, e.g. week 53 in early
        // January.
        calendar.minimalDaysInFirstWeek = 4
        calendar.time = date
        return calendar.get(Calendar.WEEK_OF_YEAR).toString()
    }

    /**
     * Whether the day of date lies from the day of from up to and including the day of to.
     */
    @JvmStatic
    fun isDateInInterval(date: Date?, from: Date?, to: Date?): Boolean {
        if (date == null || from == null || to == null) return false
        val day = startOfDay(date).time
        // Both ends are inclusive by day; a from after to always gives false.
        return day >= startOfDay(from).time && day <= startOfDay(to).time
    }

    /**
     * The Monday (00:00) of the week the date is in.
     */
    @JvmStatic
    fun getMondayInWeek(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = startOfDay(date)
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7, so (value + 5) % 7 gives Monday 0 and
        // Sunday 6; a Sunday goes back 6 days.
        val daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
        calendar.add(Calendar.DAY_OF_YEAR, -daysFromMonday)
        return calendar.time
    }

    private fun startOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Midnight in the device's time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }
}
