/*
 * Holds a text input's UI type as a raw JSON string, which mapStringToUITypeEnum turns into an
 * enum that defaults to two_row.
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormFieldInputTextMeta(
    @SerializedName("UIType")
    val uiType: String?
) : Serializable {

    /**
     * The constant names are the exact strings that mapStringToUITypeEnum accepts.
     */
    enum class FormFieldInputTextType {
        single_row,
        two_row,
        text_body
    }

    /**
     * Compares uiType case-sensitively with each constant name, so null or any other string, such
     * as "SINGLE_ROW", keeps the two_row default.
     */
    fun mapStringToUITypeEnum(): FormFieldInputTextType {
        var result: FormFieldInputTextType = FormFieldInputTextType.two_row
        when (this.uiType) {
            "single_row" -> {
                result = FormFieldInputTextType.single_row
            }
            "two_row" -> {
                result = FormFieldInputTextType.two_row
            }
            "text_body" -> {
                result = FormFieldInputTextType.text_body
            }
        }
        return result
    }

    companion object {
        fun instance(fromJson: String): FormFieldInputTextMeta? {
            return Gson().fromJson(fromJson, FormFieldInputTextMeta::class.java)
        }
    }
}
