/*
 * Media reference for a day; a null id makes AttendanceOverviewDay produce no image path.
 */
package dk.velberel.bnet.area.attendance_v2.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.api.image.MediaSource

import java.io.Serializable

data class DayMedia(
    @SerializedName("MediaId") val mediaId: String?,
    @SerializedName("MediaSource") val mediaSource: MediaSource
) : Serializable {
}
