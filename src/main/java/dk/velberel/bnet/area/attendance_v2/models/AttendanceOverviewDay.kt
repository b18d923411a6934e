/*
 * Gson model of one attendance day that derives view data from its payload. Book and Override
 * actions count as create actions, and DeleteBooking and DeleteOverride as cancel actions. The day
 * name comes from a translated key filled with replacements, and the media id becomes an image
 * URL. Each derived property is rebuilt on every read, and the filtered lists keep the payload
 * order.
 */
package dk.velberel.bnet.area.attendance_v2.models

import android.content.Context

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.utils.translation.TranslationManager

import java.io.Serializable
import java.util.Date
import java.util.HashMap

data class AttendanceOverviewDay(
    @SerializedName("Date") val date: Date,
    @SerializedName("LokaliseKey") val translationKey: String?,
    @SerializedName("Replacements") val translationReplacements: Array<String> = emptyArray(),
    @SerializedName("ActionType") val actions: ArrayList<Action>,
    @SerializedName("Media") val media: DayMedia
) : Serializable {

    val createActions: List<Action>
        get() {
            val actions = ArrayList<Action>()

            for (action in this.actions) {
                if (action.type == ActionType.Book || action.type == ActionType.Override) {
                    actions.add(action)
                }
            }

            return actions
        }

    val cancelActions: List<Action>
        get() {
            val cActions = ArrayList<Action>()

            for (action in actions) {
                if (action.type == ActionType.DeleteBooking || action.type == ActionType.DeleteOverride) {
                    cActions.add(action)
                }
            }

            return cActions
        }

    fun getDayName(context: Context): String? {
        // Gson can leave this array null despite its default, so the nullable local guards the
        // spread.
        val replacements: Array<String>? = translationReplacements
        return TranslationManager
            .getLokalisedString(translationKey, context)?.format(*(replacements ?: emptyArray()))
    }

    val pathForMedia: String?
        get() {
            // A null media id gives no URL; otherwise the id and the media source name fill the
            // MEDIA_IMAGE_URL template.
            return if (media.mediaId != null) {
                val replacements: HashMap<UrlHandler.FormatTypes, String> = HashMap()
                replacements[UrlHandler.FormatTypes.ObjectId] = media.mediaId
                replacements[UrlHandler.FormatTypes.NemBornMediaType] = media.mediaSource.name

                UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(replacements)
            } else {
                null
            }
        }
}
