/*
 * Gson-mapped model with two multipart key names and a list of flow actions. Each action keeps its
 * metadata as a raw JSON string, which is parsed on demand into a type the caller picks.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.reuseable.GenericMedia
import dk.velberel.bnet.reuseable.GenericText

import java.io.Serializable
import java.util.ArrayList

data class GenericformInputContractMetadata(
    @SerializedName("InputSignatureMultiPartKey") val inputSignatureMultipartKey: String,
    @SerializedName("InputImagesMultiPartKey") val inputImagesMultipartKey: String,
    @SerializedName("ActionType") val flowActions: ArrayList<FlowAction>?
) : Serializable {
    /**
     * Read from the ActionType JSON array; keys such as GenericTextTittle must match the JSON
     * exactly.
     */
    data class FlowAction(
        @SerializedName("Action") val actionType: ContractFlowActionType?,
        @SerializedName("GenericTextTittle") val title: GenericText?,
        @SerializedName("GenericMedia") val media: GenericMedia?,
        @SerializedName("Metadata") val metadata: String?
    ) : Serializable {
        // Parses the JSON metadata string into the given type
        fun <T> getMetadata(type: Class<T>): T {
            // Builds a new Gson per call; null metadata returns null, and malformed JSON throws
            // JsonSyntaxException.
            return Gson().fromJson(metadata, type)
        }

        /**
         * One type getMetadata can produce, from metadata JSON with Form and FormSubmit keys.
         */
        data class ActionTypeGoToSepaMetadata(
            @SerializedName("Form") val formPath: String?,
            @SerializedName("FormSubmit") val formPathSubmit: String?
        )
    }

    enum class ContractFlowActionType {
        GoToSepa,
        GoToSignature
    }
}
