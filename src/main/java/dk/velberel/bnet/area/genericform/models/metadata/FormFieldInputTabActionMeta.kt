/*
 * Holds settings for a tab action input parsed from JSON: an action path, a text color string,
 * title and button texts, and a UI type kept as a raw string.
 */
package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.reuseable.GenericText
import java.io.Serializable

data class FormFieldInputTabActionMeta(
    @SerializedName("ActionPath")
    val actionPath: String?,
    @SerializedName("TextColor")
    val textColor: String?,
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("ActionButtonTitle")
    val actionButtonTitle: GenericText?,
    @SerializedName("UIType")
    val uiType: String?
): Serializable {
    /**
     * Malformed JSON makes Gson throw rather than return null.
     */
    companion object {
        fun instance(fromJson: String): FormFieldInputTabActionMeta? {
            return Gson().fromJson(fromJson, FormFieldInputTabActionMeta::class.java)
        }
    }
}
