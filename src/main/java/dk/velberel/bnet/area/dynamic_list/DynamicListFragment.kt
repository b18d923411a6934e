/*
 * Loads a server-defined list for a path and shows it as a form of view models: an optional
 * description, then for each section a subheader followed by icon/title/subtitle rows, or a dimmed
 * centered note when the section has no items. getRealView starts requestObjectList, whose
 * response stores listStructure and calls makeListModels. That rebuilds formModels, refreshes the
 * top bar through defineMenu and calls reloadForm, so defineForm hands back the new list.
 * defineOnInput reads each GenericListItem's JSON metadata to make PDF rows download and open the
 * file and Form rows open a GenericFormFragment. A successful submit from such a form, or from the
 * add button, calls requestObjectList to reload the list.
 */
package dk.velberel.bnet.area.dynamic_list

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
import dk.velberel.bnet.BuildConfig
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.dynamic_list.models.DynamicListAPIStructure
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
 * newInstance keeps the list's path in the fragment arguments, so a fragment the system recreates
 * reads the same list.
 */
class DynamicListFragment : FormFragment() {
    /**
     * A new Model is built from the arguments on every access, so the path survives recreation.
     * requireArguments throws if no arguments were set, and the !! throws if "listPath" is
     * missing, so the fragment must be created through newInstance.
     */
    val model: Model get() = Model(requireArguments().getString("listPath")!!)

    /**
     * Holds the last non-null response. It stays null until the first response arrives, and while
     * it is null defineMenu leaves the top bar unchanged.
     */
    private var listStructure: DynamicListAPIStructure? = null
    /**
     * The list that defineForm returns. makeListModels replaces it with a new instance instead of
     * clearing it.
     */
    private var formModels = ArrayList<BaseViewContainerModel<*>>()

    /*
    Create models
     */
    private fun makeListModels(listStructure: DynamicListAPIStructure) {
        // A new list is assigned, so the list object returned by an earlier defineForm call is not
        // modified.
        formModels = ArrayList()
        // Runs only after listStructure has been set, so the title and add button match the
        // response that is being rendered.
        defineMenu(menu)

        if (listStructure.desc != null) {
            val descString = listStructure.desc.getText(context)
            val bodyModel = CustomGenericTextBodyModel<Any>(descString, FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Plain)
            bodyModel.setShowDivider(false)
            formModels.add(bodyModel)
        }

        // A null sections array adds nothing. Every section gets a subheader, and a missing title
        // gives an empty one.
        for (sectionItem in listStructure.sectionItems ?: emptyArray()) {
            val subHeaderTitle = sectionItem.title?.getText(context) ?: ""
            val subHeaderModel = FormViewModelSubheader(context, subHeaderTitle, sectionItem)
            subHeaderModel.setShowDivider(false)
            formModels.add(subHeaderModel)

            // A null or empty items array shows emptyListDescription, or an empty string if it is
            // absent. The item loop below then adds no rows.
            if (sectionItem.items.isNullOrEmpty()) {
                val emptyListText = sectionItem.emptyListDescription?.getText(context) ?: ""

                val emptyListDescriptionModel = CustomGenericTextBodyModel<Any>(emptyListText, FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Plain)
                emptyListDescriptionModel.color = NBStyle.Color.text_less_important
                emptyListDescriptionModel.gravity = Gravity.CENTER
                emptyListDescriptionModel.setShowDivider(false)
                formModels.add(emptyListDescriptionModel)
            }

            for (item in sectionItem.items ?: emptyArray()) {
                val title = item.title?.getText(context) ?: ""
                val subTitle = item.subtitle?.getText(context)
                // A missing icon falls back to media source "Unknown" with an empty mediaId. The
                // item is passed along as the model's associated data, and defineOnInput later
                // reads it back.
                val iconDef = IconDefinition(IconDefinition.Type.SERVER, mediaSource = item.icon?.mediaSource ?: "Unknown", mediaId = item.icon?.mediaId ?: "")

                val itemModel = FormViewIconTitleSubtitleModel(iconDef, title, subTitle, item, context)
                formModels.add(itemModel)
            }

        }

        // Called once, after every model has been added, so the rebuilt form sees the complete
        // list.
        reloadForm()
    }

    /*
    Create list item
     */
    private fun onClickCreate(listStructure: DynamicListAPIStructure) {
        // Paths arrive URL-encoded, so "a%2Fb" decodes to "a/b". A missing path decodes from "" to
        // "". If both the form path and the submit path are empty, no form opens.
        val formPath = URLDecoder.decode(listStructure.createForm?.formPath ?: "", StandardCharsets.UTF_8.name())
        val formSubmitPath = URLDecoder.decode(listStructure.createForm?.formSubmitPath ?: "", StandardCharsets.UTF_8.name())

        if (formPath.isNullOrEmpty() && formSubmitPath.isNullOrEmpty()) {
            return
        }

        // The refresh path is decoded the same way. A missing mediaSource falls back to the name
        // of MediaSource.Unknown.
        val model = GenericFormFragment().Model(formPath, formSubmitPath, URLDecoder.decode(listStructure.createForm?.formRefreshPath
                ?: "", StandardCharsets.UTF_8.name()),
                listStructure.createForm?.mediaSource ?: MediaSource.Unknown.name,
                null, true, null)

        // After a successful submit the list is fetched again, so the new entry appears when the
        // user comes back.
        model.onFormSuccess = object : OnFormSuccess {
            override fun onFormSuccess() {
                requestObjectList()
            }
        }

        val fragment = GenericFormFragment.newInstance(model)

        this@DynamicListFragment.activityCallback.switchFragment(fragment)

    }

    /*
    Fill list
     */
    fun requestObjectList() {
        // Progress is switched on here and switched off again in both callbacks.
        activityCallback.setProgressVisibility(true)

        val vfh = VolleyFeedHandles(context)
        vfh.getDynamicListStructure(model.listPath, object : NetworkListener<DynamicListAPIStructure> {
            override fun acceptResponse(data: DynamicListAPIStructure?) {
                // On a null response the progress indicator is hidden, but the previous models and
                // menu stay as they were.
                if (data != null) {
                    listStructure = data
                    makeListModels(listStructure!!)
                }

                activityCallback.setProgressVisibility(false)
            }

            override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                activityCallback.setProgressVisibility(false)
                // On failure the list keeps its current content and a fixed error code is shown.
                AlertManager.showErrorCode(context, "905")
            }
        })

    }

    /*
    Download and present PDF
     */
    private fun requestPDF(fileID: String, title: String, mediaSource: MediaSource?) {
        // The object id and media type are filled into the GET_FILE_URL template to build the
        // download path.
        val parameters = EnumMap<UrlHandler.FormatTypes, String>(UrlHandler.FormatTypes::class.java)
        parameters[UrlHandler.FormatTypes.ObjectId] = fileID
        parameters[UrlHandler.FormatTypes.NemBornMediaType] = mediaSource.toString()
        val urlPath = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(parameters)

        val attachment = FeedAttachment()
        // The saved file is named after the row title, so "Report" becomes "Report.pdf".
        attachment.FileName = "$title.pdf"


        FileAttachmentDownloadManager(context).downloadFile(
                urlPath,
                attachment,
                object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
                    override fun onAttachmentDownloaded(path: String?) {
                        // If the fragment was detached before the download finished, only the
                        // progress indicator is cleared and nothing is opened.
                        if (!isAdded) {
                            activityCallback.setProgressVisibility(false)
                            return
                        }
                        if (path != null) {
                            val file = File(path)
                            if (file.exists()) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                // The file is shared through a FileProvider content URI, and
                                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read it
                                // without direct file access.
                                val contentUri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID.toString() + ".provider", file)
                                intent.setDataAndType(contentUri, "application/pdf")
                                // NO_HISTORY keeps the viewer out of the back stack once the user
                                // leaves it.
                                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                                val chooser = Intent.createChooser(intent, "Open File")
                                try {
                                    activityCallback.setProgressVisibility(false)
                                    startActivity(chooser)
                                } catch (e: ActivityNotFoundException) {
                                    activityCallback.setProgressVisibility(false)
                                    AlertManager.showNoSupportForFile(context)
                                }

                            } else {
                                // The download reported a path, but no file exists there.
                                activityCallback.setProgressVisibility(false)
                                AlertManager.showErrorCode(context, "300")
                            }
                        } else {
                            activityCallback.setProgressVisibility(false)
                            // The download finished without a path.
                            AlertManager.showErrorCode(context, "101")
                        }
                    }

                    override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                        activityCallback.setProgressVisibility(false)
                        AlertManager.showErrorCode(context, "301")
                    }
                }
        )

    }

    //region Nation Life Cycle

    override fun defineForm(): List<BaseViewContainerModel<*>> {
        // Empty until the first successful response, so the first render shows no rows.
        return formModels
    }

    override fun defineMenu(menu: MenuTopbar) {
        // The local copy gives the button lambda a fixed non-null structure to pass to
        // onClickCreate.
        val listStructure = this.listStructure
        if (listStructure != null) {
            menu.setTitle(listStructure.title?.getText(context) ?: "")
            // The add button appears only when the response defines a createForm. Otherwise it is
            // hidden.
            if (listStructure.createForm != null) {
                menu.setRightVisibility(true)
                menu.registerRightButton({ onClickCreate(listStructure) }, MenuTopbar.MenuButtonType.ADD)
            } else {
                menu.setRightVisibility(false)
            }
        }
    }

    override fun defineOnInput(model: BaseViewContainerModel<*>) {
        // This is the item object that makeListModels attached to the row.
        val data = model.associatedDataModel

        if (data is GenericListItem) {
            // Gson returns null for null or empty JSON, and in that case no handler is attached.
            // Expected keys are "Type", "Form", "FormSubmit", "FormRefresh" and "MediaSource".
            val metaData = Gson().fromJson(data.metadata, ListItemMetadata::class.java) ?: return

            // Gson sets an unrecognized enum name to null even though the field is declared
            // non-null. The nullable cast lets such values, and Unknown, fall through to the empty
            // branch, so those rows get no tap handler.
            when (metaData.type as ListItemType?) {
                DynamicListFragment.ListItemType.PDF -> {
                    model.onInputChanged = object : OnFormViewInputChanged {
                        override fun onUserInputChanged(dataModel: BaseViewContainerModel<*>?, value: Any?, modelEvent: FormViewInputChangeType?) {
                            // Progress is switched on here because requestPDF only ever turns it
                            // off. A missing objectID or title is passed on as "".
                            activityCallback.setProgressVisibility(true)
                            requestPDF(data.objectID ?: "", data.title?.getText(context) ?: "", mediaSource = metaData.mediaSource)
                        }
                    }
                }
                DynamicListFragment.ListItemType.Form -> {
                    model.onInputChanged = object : OnFormViewInputChanged {
                        override fun onUserInputChanged(dataModel: BaseViewContainerModel<*>?, value: Any?, modelEvent: FormViewInputChangeType?) {
                            // This builds the same kind of model as onClickCreate, but from the
                            // row's metadata and with the media source taken from the enum name.
                            val formModel = GenericFormFragment().Model(URLDecoder.decode(metaData.formPath
                                    ?: "", StandardCharsets.UTF_8.name()),
                                    URLDecoder.decode(metaData.formSubmitPath ?: "", StandardCharsets.UTF_8.name()),
                                    URLDecoder.decode(metaData.formRefreshPath
                                            ?: "", StandardCharsets.UTF_8.name()),
                                    metaData.mediaSource?.name
                                            ?: MediaSource.Unknown.name, null, true, null)

                            formModel.onFormSuccess = object : OnFormSuccess {
                                override fun onFormSuccess() {
                                    requestObjectList()
                                }
                            }

                            val fragment = GenericFormFragment.newInstance(formModel)
                            this@DynamicListFragment.activityCallback.switchFragment(fragment)
                        }
                    }
                }
                else -> {
                }
            }

        }
    }

    override fun onContainerModelGet(model: BaseViewContainerModel<*>?) {
        print("")
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every call reloads the list, so rebuilding the view fetches fresh data.
        activityCallback.setMoreMenuButtonVisible(false)
        requestObjectList()
        return super.getRealView(inflater, container, savedInstanceState)
    }
    //endregion

    companion object {
        @JvmStatic
        fun newInstance(model: Model): DynamicListFragment =
                DynamicListFragment().apply { arguments = Bundle().apply { putString("listPath", model.listPath) } }
    }

    /**
     * Carries only the list path, which newInstance copies into the arguments.
     */
    class Model(val listPath: String)

    /**
     * Constant names must match the "Type" strings in the JSON exactly, such as "PDF" or "Form".
     */
    enum class ListItemType {
        PDF,
        Form,
        Unknown
    }

    /**
     * The shape of a row's metadata JSON string, deserialized in defineOnInput.
     */
    data class ListItemMetadata(
            @SerializedName("Type")
            val type: ListItemType,
            @SerializedName("Form")
            val formPath: String?,
            @SerializedName("FormSubmit")
            val formSubmitPath: String?,
            @SerializedName("FormRefresh")
            val formRefreshPath: String?,
            @SerializedName("MediaSource")
            val mediaSource: MediaSource?) : Serializable
}
