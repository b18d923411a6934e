/*
 * Gson-mapped section of a dynamic list: its items, id, title, subtitle, icon and a metadata
 * string, plus text for an empty list.
 */
package dk.velberel.bnet.area.dynamic_list.models

import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.reuseable.GenericListItem
import dk.velberel.bnet.reuseable.GenericMedia
import dk.velberel.bnet.reuseable.GenericText
import java.io.Serializable

/**
 * Not a data class, so equals is identity and there is no generated copy or field-wise toString.
 */
class GenericListHeaderItem(
    @SerializedName("NoDataText") val emptyListDescription: GenericText?,
    @SerializedName("ItemList") val items: Array<GenericListItem>?,
    @SerializedName("Id") val objectID: String?,
    @SerializedName("Title") val title: GenericText?,
    @SerializedName("Subtitle") val subtitle: GenericText?,
    @SerializedName("Icon") val icon: GenericMedia?,
    @SerializedName("Metadata") val metadata: String?
) : Serializable
