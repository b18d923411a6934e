/*
 * Gson-mapped model of a modal dialog: a title, a message read from the JSON key Description, and
 * a list of answers, each pairing an action type with a raw metadata string.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.reuseable.GenericText

import java.io.Serializable

data class GenericModal(
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("Description")
    val message: GenericText?,
    @SerializedName( "Answers")
    val answers: List<ModalAnswer>?
) : Serializable {
    data class ModalAnswer(
        @SerializedName("Title")
        val title: GenericText?,
        @SerializedName("ActionType")
        val type: GenericModalType?,
        @SerializedName("Metadata")
        val metadata: String?
    ) : Serializable

    data class ModalAnswerRequestMeta(
        @SerializedName("Url") val url: String?,
        @SerializedName("RequestMethod") val requestMethod: String?
    ) : Serializable

    /**
     * Gson matches constants by name, so JSON values must spell these exactly, including case.
     */
    enum class GenericModalType {
        Request, RequestWithBackNavigation, NavigateBack, None
    }
}
