/*
 * Describes one dropdown option with a key, a display value, a translation key and raw metadata.
 * Each of these can be null after Gson deserialization.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericFormPickerValue(
    @SerializedName("Key")
    val key: String?,

    @SerializedName("Value")
    val value: String?,

    @SerializedName("LokaliseKey")
    val translationKey: String?,

    @SerializedName("MetaData")
    val metadata: String?
) : Serializable
