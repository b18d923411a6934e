/*
 * Gson-mapped response for a dynamic list: header sections, title, description and create form,
 * all nullable, so missing JSON keys stay null.
 */
package dk.velberel.bnet.area.dynamic_list.models

import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.reuseable.GenericText
import java.io.Serializable

/**
 * As a data class with an Array property, equals and hashCode compare sectionItems by reference,
 * not by content.
 */
data class DynamicListAPIStructure (
    @SerializedName("HeaderItems") val sectionItems: Array<GenericListHeaderItem>?,
    @SerializedName("Title") val title: GenericText?,
    @SerializedName("Description") val desc: GenericText?,
    @SerializedName("CreatePath") val createForm: FormAPIModel?
) : Serializable
