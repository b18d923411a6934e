/*
 * Gson model of one week: its number, optional display name and the attendance days it holds.
 */
package dk.velberel.bnet.area.attendance_v2.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AttendanceOverviewWeek(
    @SerializedName("WeekNumber") val weekNumber: Int,
    @SerializedName("WeekName") val weekName: String?,
    @SerializedName("AttendanceDays") val days: ArrayList<AttendanceOverviewDay>
) : Serializable
