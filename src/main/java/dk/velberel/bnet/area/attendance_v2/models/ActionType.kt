/*
 * Day action kinds, which AttendanceOverviewDay splits into create and cancel groups.
 */
package dk.velberel.bnet.area.attendance_v2.models

enum class ActionType {
    Override,
    Book,
    DeleteBooking,
    DeleteOverride
}
