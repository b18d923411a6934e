/*
 * Shows a child's dossier as a list of headed sections and lets each row either open a PDF or
 * switch to a nested form. The child must first be given through setChild; creating the view then
 * fetches the section list through VolleyFeedHandles. makeListModels turns the response into the
 * formModels list, which defineForm hands to the base form. defineOnInput reads each row's JSON
 * metadata and attaches a tap handler that downloads and opens a PDF or switches to a
 * GenericFormFragment. The activity's progress indicator is turned on before each request and off
 * again in every callback path.
 */
package dk.velberel.bnet.area.dossier

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.dynamic_list.models.GenericListHeaderItem
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.interfaces.OnFormSuccess
import dk.velberel.bnet.area.genericform.models.IconDefinition
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldShowTextBodyMeta
import dk.velberel.bnet.area.genericform.views.base.FormFragment
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel
import dk.velberel.bnet.area.genericform.views.models.FormViewModelSubheader
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.reuseable.GenericListItem
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.utils.style.NBStyle

import java.io.File
import java.io.Serializable
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.EnumMap

/**
 * Acts as a FormFragment whose rows come from the server, and as a ChildConsumer whose child
 * selects which dossier is loaded.
 */
class DossierFragment : FormFragment(), ChildConsumer {

    ///region Members
    private var currentChild: Child? = null
    /**
     * Holds the models that defineForm returns. makeListModels replaces it with a new list rather
     * than clearing it, so a list handed out earlier is not changed.
     */
    private var formModels = ArrayList<BaseViewContainerModel<*>>()
    ///endregion

    ///region Overrides
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        print("")
    }

    override fun defineMenu(menu: MenuTopbar) {
        print("")
    }

    override fun defineForm(): List<BaseViewContainerModel<*>> {
        return formModels
    }

    override fun defineOnInput(model: BaseViewContainerModel<*>) {
        // Only rows built from a GenericListItem carry metadata. Headers and empty-list texts
        // return here and get no tap handler.
        val associatedModel = model.associatedDataModel
        if (associatedModel !is GenericListItem)
            return

        val metadataJson: String? = associatedModel.metadata
        val gson = Gson()

        // Gson fills fields reflectively and ignores Kotlin nullability, so type can still be null
        // at runtime despite its declared type; a null metadataJson yields null here, and the item
        // is then left without a handler.
        val listItemMetadata: ListItemMetadata = gson.fromJson(metadataJson, ListItemMetadata::class.java) ?: return
        when (listItemMetadata.type as ListItemType?) {
            ListItemType.PDF -> { // Open PDF
                model.onInputChanged = object: OnFormViewInputChanged {
                    override fun onUserInputChanged(source: BaseViewContainerModel<*>?, changedInput: Any?, changeType: FormViewInputChangeType?) {
                        // The indicator turned on here is turned off by whichever requestPDF
                        // callback runs.
                        activityCallback.setProgressVisibility(true)
                        // A missing objectID or title becomes an empty string, so the request and
                        // file name are still built.
                        val objectId = associatedModel.objectID ?: ""
                        val title = associatedModel.title?.getText(context) ?: ""
                        requestPDF(objectId, title, listItemMetadata.mediaSource)
                    }
                }
            }
            ListItemType.Form -> { // Change fragment to form.
                model.onInputChanged = object : OnFormViewInputChanged {
                    override fun onUserInputChanged(source: BaseViewContainerModel<*>?, changedInput: Any?, changeType: FormViewInputChangeType?) {

                        // Each path is URL-decoded before use, so "a%2Fb" becomes "a/b" and "+"
                        // becomes a space. A missing path is passed as "", and a missing media
                        // source is passed as the name of MediaSource.Unknown.
                        val formModel = GenericFormFragment().Model(
                                URLDecoder.decode(listItemMetadata.formPath ?: "", StandardCharsets.UTF_8.name()),
                                URLDecoder.decode(listItemMetadata.formSubmitPath ?: "", StandardCharsets.UTF_8.name()),
                                URLDecoder.decode(listItemMetadata.formRefreshPath ?: "", StandardCharsets.UTF_8.name()),
                                (listItemMetadata.mediaSource?.name ?: MediaSource.Unknown.name),
                                null,
                                true,
                                ""
                        )

                        // After the nested form is submitted, the dossier list is fetched again so
                        // that the change shows when the user comes back.
                        formModel.onFormSuccess = object : OnFormSuccess {
                            override fun onFormSuccess() {
                                requestObjectList()
                            }
                        }

                        activityCallback.switchFragment(GenericFormFragment.newInstance(formModel))
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The list is requested each time the view is built. The models come later through
     * makeListModels, so the first form built from defineForm may be empty or stale.
     */
    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        requestObjectList()
        return super.getRealView(inflater, container, savedInstanceState)
    }
    ///endregion

    ///region Publics
    override fun setChild(child: Child) {
        // Only stores the child. The list is not fetched here, but at the next getRealView.
        currentChild = child
    }
    ///endregion

    ///region Functions
    private fun makeListModels(headerItems: List<GenericListHeaderItem>) {
        // Builds header, empty text and row models in display order. For example, a header with
        // three items, one of them without a subtitle, yields the header plus two rows. A header
        // whose items are null or empty yields the header plus one centred description text.
        formModels = ArrayList()
        for (headerItem in headerItems) {
            // Add header model
            val headerModel = FormViewModelSubheader(context, headerItem.title?.getText(context) ?: "", headerItem)
            headerModel.setShowDivider(false)
            formModels.add(headerModel)

            val items = headerItem.items
            if (items == null || items.isEmpty()) {
                // The header's emptyListDescription is shown in a muted colour, or an empty string
                // if it is missing.
                val textModel = CustomGenericTextBodyModel<Any>(headerItem.emptyListDescription?.getText(context) ?: "", FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Plain)
                textModel.color = NBStyle.Color.text_less_important
                textModel.gravity = Gravity.CENTER
                formModels.add(textModel)
            }

            // The null check above does not return, so this falls back to an empty array and the
            // loop below adds nothing for such a header.
            val listItems = headerItem.items ?: arrayOf()
            for (listItem in listItems){
                val title = listItem.title?.getText(context) ?: ""
                val subtitle = listItem.subtitle?.getText(context)
                // Icons are loaded from the server. A missing icon becomes media source "Unknown"
                // and an empty media id.
                val iconDefinition = IconDefinition(IconDefinition.Type.SERVER, mediaSource = listItem.icon?.mediaSource ?: "Unknown", mediaId = listItem.icon?.mediaId ?: "")
                // Items without a subtitle are not shown
                if (subtitle != null) {
                    val iconSubtitleModel = FormViewIconTitleSubtitleModel(iconDefinition, title, subtitle, listItem, context)
                    formModels.add(iconSubtitleModel)
                }
            }
        }

        // Rebuilds the shown form from the new formModels, which defineForm returns.
        reloadForm()
    }
    ///endregion

    ///region Network
    internal fun requestObjectList() {
        activityCallback.setProgressVisibility(true)

        if (this.currentChild != null) {
            // Runs only when a child has been set. The child's id selects which dossiers are
            // fetched.
            VolleyFeedHandles(this.context).getDossiers(this.currentChild?.id ?: 0, object: NetworkListener<Array<GenericListHeaderItem>> {
                override fun acceptResponse(response: Array<GenericListHeaderItem>?) {
                    // A null response is treated as an empty list, so the form is rebuilt with no
                    // sections.
                    val headers = response?.toList() ?: listOf()
                    makeListModels(headers)
                    activityCallback.setProgressVisibility(false)
                }

                override fun onError(error: String?, status: Int, rawData: ByteArray?) {
                    activityCallback.setProgressVisibility(false)
                    AlertManager.showErrorCode(this@DossierFragment.context, "905")
                }
            })
        }
    }

    private fun requestPDF(objectId: String, title: String, mediaSource: MediaSource?) {
        // An EnumMap keyed by placeholder type fills GET_FILE_URL. A null mediaSource is written
        // as the text "null", because Kotlin's toString on a null value gives that.
        val urlParameters = EnumMap<UrlHandler.FormatTypes, String>(UrlHandler.FormatTypes::class.java)
        urlParameters[UrlHandler.FormatTypes.ObjectId] = objectId
        urlParameters[UrlHandler.FormatTypes.NemBornMediaType] = mediaSource.toString()

        val url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(urlParameters)

        val fileAttachment = FeedAttachment()
        // The downloaded file is named after the row title. For example, "Report" gives
        // "Report.pdf", and an empty title gives ".pdf".
        fileAttachment.FileName = "$title.pdf"

        val downloadManager = FileAttachmentDownloadManager(context)
        downloadManager.downloadFile(url, fileAttachment, object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
            override fun onAttachmentDownloaded(localFilePath: String?) {
                // The download can finish after the fragment is detached. In that case only the
                // indicator is hidden and nothing is opened, since no context is available.
                if (!isAdded) {
                    activityCallback.setProgressVisibility(false)
                    return
                }
                if (localFilePath != null) {
                    val pdfFile = File(localFilePath)
                    if (pdfFile.exists()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The authority string must match a FileProvider declared in the manifest,
                        // otherwise getUriForFile throws IllegalArgumentException.
                        val uri = FileProvider.getUriForFile(context!!, "dk.velberel.bnet.adelby1.provider", pdfFile)
                        intent.setDataAndType(uri, "application/pdf")

                        // NO_HISTORY keeps the viewer out of the back stack. The read grant lets
                        // the chosen app open the content URI without file permissions.
                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        // A chooser is shown so that the user picks the app, rather than a default
                        // being used.
                        val chooser = Intent.createChooser(intent, "Open File")
                        try {
                            // The indicator is hidden before the viewer starts, so it is off on
                            // both the success and the failure path.
                            activityCallback.setProgressVisibility(false)
                            startActivity(chooser)
                        } catch (e: ActivityNotFoundException) {
                            activityCallback.setProgressVisibility(false)
                            AlertManager.showNoSupportForFile(context)
                        }
                    } else {
                        activityCallback.setProgressVisibility(false)
                        AlertManager.showErrorCode(context, "300")
                    }
                } else {
                    activityCallback.setProgressVisibility(false)
                    AlertManager.showErrorCode(context, "101")
                }
            }

            // Download failures only hide the indicator and show a fixed error code. The exception
            // is not inspected.
            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                activityCallback.setProgressVisibility(false)
                AlertManager.showErrorCode(context, "301")
            }

        })

    }
    ///endregion

    ///region Classes
    data class ListItemMetadata (
            @SerializedName("Type")
            val type: ListItemType,

            @SerializedName("Form")
            val formPath: String?,

            @SerializedName("FormSubmit")
            val formSubmitPath: String?,

            @SerializedName("FormRefresh")
            val formRefreshPath: String?,

            @SerializedName("MediaSource")
            val mediaSource: MediaSource?
    ) : Serializable

    /**
     * Only PDF and Form rows get a handler. Unknown, like any other value, falls into the empty
     * else branch of defineOnInput.
     */
    enum class ListItemType {
        PDF,
        Form,
        Unknown
    }
    ///endregion

    companion object
    {
        // Creates the fragment with no arguments. The caller must call setChild before the view is
        // created, or no list is requested.
        @JvmStatic
        fun newInstance() =
                DossierFragment().apply {

            }
    }
}
