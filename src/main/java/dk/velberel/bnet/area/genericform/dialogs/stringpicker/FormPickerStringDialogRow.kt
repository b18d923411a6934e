/*
 * Draws one picker row: its title, a right-hand icon that appears only when the row is selected,
 * and a left-hand image loaded over the network. The constructor inflates the row layout and
 * styles the title once. The adapter reuses rows and calls setupView for each binding. That call
 * resets the visibility of both icons, so no previous binding's state survives.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.api.image.RoundedNetworkImageView
import dk.velberel.bnet.utils.style.NBStyle
import java.util.HashMap

class FormPickerStringDialogRow(context: Context) : RelativeLayout(context) {
    val txtTitle: TextView
    val iconRight: ImageView
    val iconLeft: RoundedNetworkImageView
    /**
     * Set only by setupView; the adapter's click handler reads it, so a row must be bound before
     * it is clicked.
     */
    lateinit var model: Model

    init {
        View.inflate(context, R.layout.form_string_picker_dialog_row, this)
        txtTitle = findViewById<View>(R.id.form_string_picker_dialog_row_title) as TextView
        iconRight = findViewById<View>(R.id.form_string_picker_dialog_row_right_img) as ImageView
        iconLeft = findViewById<View>(R.id.form_string_picker_dialog_row_left_img) as RoundedNetworkImageView
        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
    }

    /**
     * The image shows only when both mediaId and mediaSource are non-null; if either is null, the
     * image view is removed from the layout. The URL is formatted from the object id and media
     * type, and the image is fetched through the shared Volley image loader.
     */
    private fun setImageMedia() {
        val mediaId = model.mediaId
        val mediaSource = model.mediaSource
        if (mediaId != null && mediaSource != null) {
            iconLeft.setVisibility(View.VISIBLE)
            val options = HashMap<UrlHandler.FormatTypes, String>()
            options[UrlHandler.FormatTypes.ObjectId] = mediaId
            options[UrlHandler.FormatTypes.NemBornMediaType] = mediaSource
            val url = UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(options)
            iconLeft.setImageUrl(url, VolleySingleton.getInstance().imageLoader)
        } else {
            iconLeft.setVisibility(View.GONE)
        }
    }

    private fun setStyleSelected() {
        val viewState = if (model.isSelected) View.VISIBLE else View.GONE
        iconRight.setVisibility(viewState)
    }

    fun setupView(model: Model) {
        this.model = model
        txtTitle.setText(model.title)
        setStyleSelected()
        setImageMedia()
    }

    /**
     * additionalObject carries the dialog's Choice, which a click uses to find the entry to
     * toggle.
     */
    class Model(
            var title: String,
            var isSelected: Boolean,
            var mediaId: String?,
            var mediaSource: String?,
            var additionalObject: Any?,
    )
}
