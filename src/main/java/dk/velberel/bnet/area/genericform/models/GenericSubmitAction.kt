/*
 * Gson-mapped submit action that pairs a title with a path arriving URL-encoded.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.reuseable.GenericText

import java.io.Serializable
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

data class GenericSubmitAction(
    @SerializedName("SubmitActionPath") val actionPath: String?,
    @SerializedName("Title") val actionTitle: GenericText?
) :
    Serializable {
    /**
     * Decoded again on each read. A null path gives an empty string, and "a%2Fb+c" becomes "a/b
     * c".
     */
    val decodedActionPath: String
        get() = URLDecoder.decode(actionPath.orEmpty(), StandardCharsets.UTF_8.name())
}
