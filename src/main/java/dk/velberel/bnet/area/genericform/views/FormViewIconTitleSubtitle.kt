/*
 * A form row showing a title, an optional subtitle and an icon taken from elementModel. setupView
 * inflates the layout, fills the texts, and loads the icon either from a drawable resource or from
 * a media URL through Volley's image loader. It then routes taps on the row to the model's
 * onInputChanged callback. The model passed to setupView is not read; elementModel is the only
 * source.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.android.volley.toolbox.NetworkImageView

import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.area.genericform.models.IconDefinition
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType
import dk.velberel.bnet.area.genericform.views.base.FormElementView
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.utils.style.NBStyle

class FormViewIconTitleSubtitle<T>(context: Context, var elementModel: FormViewIconTitleSubtitleModel<T>) : FormElementView(context) {

    private lateinit var txtTitle: TextView
    private lateinit var txtSubtitle: TextView
    private lateinit var icon: NetworkImageView

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        // inflate with a root attaches the layout to this view and returns that root, so thisview
        // is this container.
        thisview = inflater.inflate(R.layout.form_view_icon_title_subtitle, this)
        txtTitle = thisview.findViewById(R.id.form_view_icon_title_subtitle_title)
        txtSubtitle = thisview.findViewById(R.id.form_view_icon_title_subtitle_subtitle)
        icon = thisview.findViewById(R.id.form_view_icon_title_subtitle_imageview)

        NBStyle.textView(txtSubtitle, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important)
        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
    }

    private fun showLocalImage() {
        // When drawableId is null, the icon keeps whatever image the layout gives it.
        if (elementModel.iconDefinition.drawableId != null) {
            icon.setImageResource(elementModel.iconDefinition.drawableId!!)
        }
    }

    private fun showServerImage(def: IconDefinition) {
        // Fills the URL placeholders with the media id and source, then formats MEDIA_IMAGE_URL;
        // NetworkImageView fetches and caches the image asynchronously.
        val formatMap = UrlHandler.getPlaceholderMap()
        formatMap[UrlHandler.FormatTypes.ObjectId] = def.mediaId
        formatMap[UrlHandler.FormatTypes.NemBornMediaType] = def.mediaSource.toString()

        var formattedUrl = UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(formatMap)
        icon.setImageUrl(formattedUrl, VolleySingleton.getInstance().imageLoader)
    }

    override fun setupView(model: BaseViewContainerModel<*>) {
        initView()
        txtTitle.text = elementModel.title
        if (elementModel.subTitle != null) {
            txtSubtitle.text = elementModel.subTitle
        } else {
            // GONE, unlike INVISIBLE, removes the subtitle's space so the title is not padded by
            // an empty line.
            txtSubtitle.visibility = GONE
        }

        val def = elementModel.iconDefinition
        when (def.type) {
            IconDefinition.Type.LOCAL -> showLocalImage()
            IconDefinition.Type.SERVER -> showServerImage(def)
        }

        // Applied after loading, so a model that hides the icon still has its image requested but
        // never shows it.
        icon.visibility = elementModel.iconDefinition.iconVisibility

        thisview.setOnClickListener {
            // Reports a tap as a USER change with an empty value; if no callback is set, the tap
            // does nothing.
            elementModel.onInputChanged?.onUserInputChanged(elementModel, "", FormViewInputChangeType.USER)
        }
    }

    override val model: BaseViewContainerModel<*>
        get() = elementModel as BaseViewContainerModel<*>
}
