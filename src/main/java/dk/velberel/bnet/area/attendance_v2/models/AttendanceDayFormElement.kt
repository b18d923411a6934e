/*
 * Wraps an AttendanceOverviewDay and its titles as a DAY pickup item whose id is zero and whose
 * comparisons always report equal.
 */
package dk.velberel.bnet.area.attendance_v2.models

import dk.velberel.bnet.area.attendance.old.models.IPickupItem

class AttendanceDayFormElement(
    var title: String,
    var subtitle: String,
    var day: AttendanceOverviewDay
) : IPickupItem {
    override fun getId(): Int = 0
    override fun getType(): IPickupItem.type = IPickupItem.type.DAY

    override fun compareTo(other: Any?): Int {
        return 0
    }
}
