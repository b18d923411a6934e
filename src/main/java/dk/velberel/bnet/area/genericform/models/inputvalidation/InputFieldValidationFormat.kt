/*
 * Gson-mapped validation settings for an input field: colours for passed and failed checks,
 * optional length bounds, a prefix and suffix to insert, and a list of per-character rules.
 */
package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so a JSON key that is absent leaves that setting null.
 */
data class InputFieldValidationFormat(
    @SerializedName("SuccessfulValidationColor") val successfulValidationColor: String?,
    @SerializedName("FailedValidationColor") val failedValidationColor: String?,
    @SerializedName("MinLength") val minLength: Int?,
    @SerializedName("MaxLength") val maxLength: Int?,
    @SerializedName("InsertPrefix") val insertPrefix: String?,
    @SerializedName("InsertSuffix") val insertSuffix: String?,
    @SerializedName("InputCharValidationFormats") val inputCharValidationFormats: List<InputCharValidationFormat>?):
    Serializable {
}
