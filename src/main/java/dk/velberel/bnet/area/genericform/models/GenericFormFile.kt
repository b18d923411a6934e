/*
 * Holds the id, extension and file name of one form file, which Gson reads from JSON.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericFormFile(

    @SerializedName("Id")
    val id: String,

    @SerializedName("Extension")
    val extension: String,

    @SerializedName("FileName")
    val fileName: String
) : Serializable
