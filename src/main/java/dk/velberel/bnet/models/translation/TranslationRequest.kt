package dk.velberel.bnet.models.translation

import com.google.gson.annotations.SerializedName

/**
 * A text to translate into the language with the given code; the source language is detected.
 */
data class TranslationRequest(
    @SerializedName("Text") val key: String,
    @SerializedName("LanguageCode") val languageCode: String
)
