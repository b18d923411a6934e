package dk.velberel.bnet.models.translation

import com.google.gson.annotations.SerializedName

/**
 * The translated text.
 */
data class TranslationResponse(
    @SerializedName("Translation") val translation: String?
)
