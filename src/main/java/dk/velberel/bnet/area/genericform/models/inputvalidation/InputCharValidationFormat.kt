/*
 * Gson-mapped rule for one input character: its index, expected input type, the action to take and
 * an optional character to insert.
 */
package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InputCharValidationFormat(
    @SerializedName("CharIndex") val charIndex: Int,
    @SerializedName("CharInputType") val charInputIndex: CharInputType,
    @SerializedName("CharActionType") val charActionType: CharActionType,
    @SerializedName("InsertChar") val insertChar: String?
): Serializable {

}
