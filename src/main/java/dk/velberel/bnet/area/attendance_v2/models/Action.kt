package dk.velberel.bnet.area.attendance_v2.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.api.image.MediaSource

import java.io.Serializable

/**
 * One button or choice offered for a day; the text comes from a translation key, and the icon
 * source is Icon unless the payload names another.
 */
data class Action(
    @SerializedName("Action") val type: ActionType,
    @SerializedName("LokaliseKey") val lokaliseKey: String,
    @SerializedName("MediaId") val mediaId: String?,
    @SerializedName("MediaSource") private val payloadMediaSource: MediaSource? = MediaSource.Icon,
    @SerializedName("Color") val color: String?
) : Serializable {
    // Gson builds the class without its constructor, so a payload without a source leaves the
    // field null rather than taking the default.
    val mediaSource: MediaSource get() = payloadMediaSource ?: MediaSource.Icon
}
