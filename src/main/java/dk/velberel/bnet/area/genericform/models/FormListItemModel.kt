/*
 * Serializable list entry for a form, mapped from JSON by Gson using the SerializedName keys.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Metadata and drawableIconID may be null; the icon ID's JSON key is internalDrawableID.
 */
data class FormListItemModel(
    @SerializedName("Id")
    val id: String,
    
    @SerializedName("DisplayName")
    val displayName: String,
    
    @SerializedName("StatusIconKey")
    val statusIconKey: String,
    
    @SerializedName("MetaData")
    val metadata: String?,
    
    @SerializedName("internalDrawableID")
    val drawableIconID: Int?,
) : Serializable
