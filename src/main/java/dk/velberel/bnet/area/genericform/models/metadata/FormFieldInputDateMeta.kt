/*
 * Holds date/time input settings parsed from JSON: the picker kind, the min and max bounds each
 * paired with a format string, and a presentation style, all nullable.
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormFieldInputDateMeta(
    @SerializedName("Type")
    val type: FormFieldInputDateType?,
    @SerializedName("DateMax")
    val dateMax: String?,
    @SerializedName("DateMin")
    val dateMin: String?,
    @SerializedName("DateMaxFormat")
    val dateMaxFormat: String?,
    @SerializedName("DateMinFormat")
    val dateMinFormat: String?,
    @SerializedName("PresentationStyle")
    val presentationStyle: FormViewPresentationStyle?
) : Serializable {

    /**
     * Gson matches the "Type" string to a constant by exact name, so an unmatched string leaves
     * type null.
     */
    enum class FormFieldInputDateType {
        DateTime,
        Date,
        Time
    }

    companion object {
        fun instance(fromJson: String): FormFieldInputDateMeta? {
            return Gson().fromJson(fromJson, FormFieldInputDateMeta::class.java)
        }
    }
}
