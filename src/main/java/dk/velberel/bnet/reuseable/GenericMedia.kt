/*
 * Media reference read from JSON that can draw itself into a Volley NetworkImageView.
 */
package dk.velberel.bnet.reuseable

import com.android.volley.toolbox.NetworkImageView
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleySingleton
import java.io.Serializable

data class GenericMedia(
    @SerializedName("MediaId")
    val mediaId: String?,
    @SerializedName("MediaSource")
    val mediaSource: String?
):Serializable {

    /**
     * Fills the URL placeholders with the id and source, then lets the view load the image through
     * the shared image loader.
     */
    fun presentMedia(imageView: NetworkImageView) {
        val params = UrlHandler.getPlaceholderMap()
        params[UrlHandler.FormatTypes.ObjectId] = mediaId
        params[UrlHandler.FormatTypes.NemBornMediaType] = mediaSource

        imageView.setImageUrl(
            UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(params),
            VolleySingleton.getInstance().imageLoader
        )
    }

}
