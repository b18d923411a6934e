/*
 * Mutable hour and minute pair printed as hour:minute with only the minute padded to two digits,
 * so hour 9, minute 5 gives 9:05.
 */
package dk.velberel.bnet.area.attendance.old.models

class TimeStamp {
    var hour = 0
    var minute = 0
    override fun toString(): String {
        val minuteString = if (minute < 10) {
            StringBuilder()
                .append(0)
                .append(minute)
                .toString()
        } else {
            StringBuilder()
                .append(minute)
                .append("")
                .toString()
        }
        return "$hour:$minuteString"
    }
}
