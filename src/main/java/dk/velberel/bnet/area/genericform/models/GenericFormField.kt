/*
 * Models one field of a form described by JSON, which Gson fills through the SerializedName keys;
 * the class is Serializable. Besides the type, flags and default value, a field can carry picker
 * options, a validation pattern and a raw metadata string. getTitle builds the label shown for the
 * field by choosing a text source and marking required fields. getMetadata turns the metadata
 * string into an object of a type the caller picks, each time it is called.
 */
package dk.velberel.bnet.area.genericform.models

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat
import dk.velberel.bnet.reuseable.GenericText
import dk.velberel.bnet.utils.translation.TranslationManager

import java.io.Serializable

data class GenericFormField(

    @SerializedName("FieldType")
    val fieldType: GenericFormFieldType,

    @SerializedName("MultiPartKey")
    val multiPartKey: String?,

    @SerializedName("MimeType")
    val mimeType: String?,

    @SerializedName("DisplayName")
    private val displayName: String?,

    @SerializedName("IsReadOnly")
    val isReadOnly: Boolean,

    @SerializedName("IsRequired")
    var isRequired: Boolean?,

    @SerializedName("ShouldResubmit")
    var shouldResubmit: Boolean?,

    @SerializedName("DefaultValue")
    var defaultValue: String?,

    @SerializedName("DropDownValues")
    val dropDownValues: List<GenericFormPickerValue>?,

    @SerializedName("ValidationPattern")
    val validationPattern: InputFieldValidationFormat?,

    @SerializedName("LokaliseKey")
    private val translationKey: String?,

    @SerializedName("MetaData")
    val metadata: String?,

    @SerializedName("RemoveSeperator")
    val removeSeperator: Boolean?,

    @SerializedName("DisplayText")
    val displayText: GenericText?
) : Serializable {

    fun getTitle(context: Context): String? {
        val text = if (displayText != null) {
            displayText.getText(context)
        } else {
            // Without displayText, the field looks up translationKey through TranslationManager.
            // If that gives an empty result, it uses displayName, or the key itself when
            // displayName is empty as well.
            if (translationKey != null) {
                var text = TranslationManager.getLokalisedString(translationKey, context)
                if (TextUtils.isEmpty(text)) {
                    if (TextUtils.isEmpty(displayName)) {
                        text = translationKey
                    } else {
                        text = displayName
                    }
                }
                text
            } else {
                // With no key, a null displayName gives the fixed placeholder text. An empty
                // displayName is returned as it is.
                displayName ?: "no translation"
            }
        }

        // isRequired is nullable, so only true adds the marker and null counts as optional. For
        // example, the title "Name" becomes "Name*".
        return if (isRequired == true) {
            "$text*"
        } else text
    }

    /**
     * A new Gson parses metadata on every call. If metadata is null, Gson returns null, but
     * malformed JSON throws.
     */
    fun <T> getMetadata(type: Class<T>): T? {
        return Gson().fromJson(metadata, type)
    }
}
