/*
 * Gson-mapped report entry with its id, type and the localisation keys for its name and
 * description; childId has no @SerializedName and is mutable.
 */
package dk.velberel.bnet.area.feed.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChildReportModel(
    @SerializedName("ReportId") val reportId: String,
    @SerializedName("ReportType") val reportType: ChildReportType,
    @SerializedName("LokaliseKeyReportName") val lokaliseKeyReportName: String,
    @SerializedName("LokaliseKeyReportDescription") val lokaliseKeyReportDescription: String,
    var childId: Int
) : Serializable {

    /**
     * Gson maps these constants from JSON strings by their names.
     */
    enum class ChildReportType {
        IncidentReport, InjuryReport
    }
}
