/*
 * Text read from JSON that resolves to a display string, either as plain text or as a translated
 * template whose placeholders are themselves GenericText values. Placeholders are resolved
 * recursively, so they can be nested to any depth. The style enum only affects the weight.
 */
package dk.velberel.bnet.reuseable

import android.content.Context
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager
import java.io.Serializable

data class GenericText(
    @SerializedName("TranslationKey")
    val translationKey: String?,
    @SerializedName("TranslationPlaceholders")
    val translationPlaceholders: List<GenericText>?,
    @SerializedName("PlainText")
    val plainText: String?,
    @SerializedName("TextStyle")
    val textStyle: TextStyle?
): Serializable {

    enum class TextStyle {
        Bold, Default, Italics, Underline
    }

    private fun getPlaceholders(context: Context): List<String> {
        val placeholders = mutableListOf<String>()
        val translationPlaceholders = this.translationPlaceholders ?: emptyList()

        for (translationPlaceholder in translationPlaceholders) {
            // A placeholder with no text becomes an empty string, so the later placeholders keep
            // their positions.
            val text = translationPlaceholder.getText(context) ?: ""
            placeholders.add(text)
        }

        return placeholders
    }

    fun getText(context: Context): String? {

        // Plain text wins over a translation key when both are present.
        if(!plainText.isNullOrEmpty())
            return plainText

        if(!translationKey.isNullOrEmpty()) {
            // Returns null when the key has no translation, even though a key is present.
            val translation = TranslationManager.getLokalisedString(translationKey, context)
            if(translation != null) {
                val placeholders = getPlaceholders(context)
                // For example, the template "Hi %s, %s new" with placeholders "Ann" and "3" gives
                // "Hi Ann, 3 new".
                return String.format(translation, *placeholders.toTypedArray())
            }
        }

        return null
    }

    /**
     * Only Bold maps to a weight; Italics, Underline, Default and null all fall back to ifNone.
     */
    fun getTextWeight(ifNone: NBStyle.Weight): NBStyle.Weight {
        if(textStyle == TextStyle.Bold)
            return NBStyle.Weight.bold

        return ifNone
    }
}
