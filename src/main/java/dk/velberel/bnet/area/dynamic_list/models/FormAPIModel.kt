/*
 * Gson-mapped paths for a form (where to load, submit and refresh it), plus its media source, each
 * null when absent.
 */
package dk.velberel.bnet.area.dynamic_list.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormAPIModel(
    @SerializedName("FormPath") val formPath: String?,
    @SerializedName("SubmitPath") val formSubmitPath: String?,
    @SerializedName("RefreshPath") val formRefreshPath: String?,
    @SerializedName("MediaSource") val mediaSource: String?
) : Serializable
