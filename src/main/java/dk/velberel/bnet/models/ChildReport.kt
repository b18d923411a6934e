/*
 * Maps one report's JSON object onto four string properties through Gson's serialized names, and
 * is Serializable so it can travel whole in a Bundle or Intent.
 */
package dk.velberel.bnet.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ChildReport(
        @SerializedName("ReportId") val reportId : String,
        @SerializedName("ReportType") val reportType : String,
        @SerializedName("LokaliseKeyReportName") val reportNameKey : String,
        @SerializedName("LokaliseKeyReportDescription") val reportDescriptionKey : String
) : Serializable
