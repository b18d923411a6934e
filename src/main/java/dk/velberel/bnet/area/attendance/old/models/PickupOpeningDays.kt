/*
 * Serializable Gson model for one weekday's opening and closing times, kept as raw strings.
 */
package dk.velberel.bnet.area.attendance.old.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PickupOpeningDays(
    @SerializedName("DayOfWeek") val dayOfWeek: String,
    @SerializedName("Opens") val opens: String,
    @SerializedName("Closes") val closes: String
) : Serializable
