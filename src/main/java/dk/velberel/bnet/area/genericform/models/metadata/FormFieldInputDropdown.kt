/*
 * Holds a dropdown's presentation style, which instance reads from the JSON key
 * "PresentationStyle".
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormFieldInputDropdown(
    @SerializedName("PresentationStyle")
    val presentationStyle: FormViewPresentationStyle
) : Serializable {

    companion object {
        /**
         * Gson returns null for null or empty input, so the result is nullable.
         */
        fun instance(fromJson: String?): FormFieldInputDropdown? {
            return Gson().fromJson(fromJson, FormFieldInputDropdown::class.java)
        }
    }
}
