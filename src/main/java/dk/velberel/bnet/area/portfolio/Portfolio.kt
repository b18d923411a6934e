package dk.velberel.bnet.area.portfolio

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.reuseable.GenericMedia

import java.io.Serializable

/**
 * A published portfolio book of a child; File is the PDF that holds the book.
 */
data class Portfolio(
    @SerializedName("Id")
    val id: String,

    @SerializedName("Title")
    val title: String?,

    @SerializedName("File")
    val file: GenericMedia?,
) : Serializable
