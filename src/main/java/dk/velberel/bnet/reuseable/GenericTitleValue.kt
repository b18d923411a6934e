/*
 * Pairs a translatable title with a value, both read from JSON and possibly null.
 */
package dk.velberel.bnet.reuseable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GenericTitleValue(
        @SerializedName("Title") val title: GenericText?,
        @SerializedName("Value") val value: GenericText?
): Serializable
