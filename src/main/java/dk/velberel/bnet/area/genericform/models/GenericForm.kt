/*
 * Serializable form description Gson maps from JSON: a submittable flag, a field list, extra
 * multipart sections, optional submit and back actions, and an optional title.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.reuseable.GenericText

import java.io.Serializable

/**
 * Submit action, back action and title are the only nullable members.
 */
data class GenericForm(
    @SerializedName("IsSubmittable")
    val isSubmittable: Boolean,
    
    @SerializedName("Fields")
    val fields: List<GenericFormField>,
    
    @SerializedName("AdditionalMultiPartSections")
    val additionalMultiPartSectionValues: List<MultipartSection>,
    
    @SerializedName("SubmitAction")
    val submitAction: GenericSubmitAction?,
    
    @SerializedName("BackAction")
    val backAction: GenericSubmitAction?,
    
    @SerializedName("FormTitle")
    val formTitle: GenericText?,
) : Serializable
