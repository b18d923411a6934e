/*
 * Holds whether a text body's content is HTML or plain text, read from the JSON key "TextType".
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormFieldShowTextBodyMeta(
    @SerializedName("TextType")
    val textType: FormFieldShowTextBodyType?
) : Serializable {

    /**
     * Gson needs the JSON value to equal Html or Plain exactly, and any other value leaves
     * textType null.
     */
    enum class FormFieldShowTextBodyType {
        Html,
        Plain
    }

    companion object {
        fun instance(fromJson: String): FormFieldShowTextBodyMeta? {
            return Gson().fromJson(fromJson, FormFieldShowTextBodyMeta::class.java)
        }
    }
}
