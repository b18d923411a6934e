/*
 * Pairs a dropdown entry's media id with its media source, both read from JSON and both nullable.
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.api.image.MediaSource
import java.io.Serializable

/**
 * The JSON key for mediaSource is "MediaType", not "MediaSource".
 */
data class FormFieldInputDropdownValues(
    @SerializedName("MediaId")
    val mediaId: String?,
    @SerializedName("MediaType")
    val mediaSource: MediaSource?
): Serializable {
    companion object {
        fun instance(fromJson: String): FormFieldInputDropdownValues? {
            return Gson().fromJson(fromJson, FormFieldInputDropdownValues::class.java)
        }
    }
}
