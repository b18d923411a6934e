/*
 * One list row read from JSON by Gson, with an id, a translatable title and subtitle, an icon and
 * a metadata string; every field may be null.
 */
package dk.velberel.bnet.reuseable

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GenericListItem(
    @SerializedName("Id")
    val objectID:String?,
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("Subtitle")
    val subtitle: GenericText?,
    @SerializedName("Icon")
    val icon : GenericMedia?,
    @SerializedName("Metadata")
    val metadata : String?

): Serializable
