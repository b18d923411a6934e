/*
 * Shows a contract PDF for review and runs the sign-contract flow from it. getRealView inflates
 * the layout, labels and wires the agree, disagree and share buttons, and downloads the file the
 * model names into the PDF viewer. Agreeing follows the field metadata's flow actions: none, one,
 * or a picker for several. These may pass through a SEPA form before buttonActionAgree offers
 * digital signing or a photo upload. Both signing paths end in signingComplete, whose send button
 * removes the top fragment and gives the sign type, file paths and associated model to the model's
 * OnContractSigningComplete callback. Disagreeing opens a feedback form or goes back.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import com.ckdroid.dynamicpermissions.PermissionStatus
import com.ckdroid.dynamicpermissions.PermissionUtils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.gson.Gson

import dialogs.SignatureAndResultDialogListener
import dk.velberel.bnet.R
import dk.velberel.bnet.activities.TargetedDialogClickListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.MediaSource
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.helpers.FileManager
import dk.velberel.bnet.area.genericform.interfaces.OnFormSuccess
import dk.velberel.bnet.area.genericform.models.GenericFormField
import dk.velberel.bnet.area.genericform.models.GenericFormFile
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.imagemanipulation.PathUtils
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.utils.GeneralUtils
import dk.velberel.bnet.utils.ImageIntentHandler

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import signature.DigitalSignaturePreviewClickListener

/**
 * The model is passed through the constructor, not through arguments, as it holds the signing
 * callback; a fragment the system recreates has no model and removes itself.
 */
class DigitalSignaturePreview() : BaseFragment() {
    /**
     * Set only by the secondary constructor. getRealView and onActivityResult check isInitialized
     * before using it; every other method assumes it is set, which holds because those methods are
     * reached only from views or dialogs that exist after getRealView succeeds.
     */
    private lateinit var model: Model

    /**
     * Used by newInstance. The no-argument primary constructor exists for system recreation and
     * leaves model unset.
     */
    constructor(model: Model) : this() {
        this.model = model
    }

    /**
     * Root view from getRealView. initViews looks up every child view through it, so it must be
     * assigned first. The view fields stay null if a lookup fails, and every later use is
     * null-safe.
     */
    private var mMainView: View? = null
    private var mTxtTitle: TextView? = null
    private var mTxtDescription: TextView? = null
    private var mBtnAgree: Button? = null
    private var mBtnDisagree: Button? = null
    private var mBtnShare: Button? = null
    private var mPDFViewer: PDFView? = null
    /**
     * Created anew on each startImageIntent call. onActivityResult reads its cameraPhotoUri when a
     * result carries no data, which relies on startImageIntent having run in this fragment
     * instance.
     */
    private var imageIntentHandler: ImageIntentHandler? = null
    /**
     * Assigned only in the download success callback. Until then the share button does nothing.
     */
    private var pdfFile: File? = null

    /**
     * fileObj supplies the id for the download URL and the name for the saved file. mediaType
     * fills the URL's media type slot. associatedModel is handed back to the callback, and
     * handleActions and handleSignByPhoto read it as a GenericFormField. onlyDigitallySignature
     * skips the choice sheet. A null disagreeFeedbackModel makes disagreeing simply go back.
     */
    class Model(
            var fileObj: GenericFormFile,
            var onContractSigningComplete: OnContractSigningComplete,
            var associatedModel: Any,
            var mediaType: String,
            var onlyDigitallySignature: Boolean,
            var disagreeFeedbackModel: GenericFormFragment.Model?
    )

    /**
     * Called only from the positive button of the signingComplete dialog. signatures holds file
     * paths: one written bitmap for digital signing, or one path per picked or captured image for
     * a photo.
     */
    interface OnContractSigningComplete {
        fun onSignatureAccepted(signType: SignType, signatures: List<String>, associatedModel: Any)
    }

    /**
     * The two signing routes, passed to the callback unchanged.
     */
    enum class SignType {
        digitally, photo_of_contract
    }

    /**
     * Also the success callback of the SEPA form built in handleActions and showFlowActionPicker,
     * so signing continues after that form. With onlyDigitallySignature it opens the signature pad
     * at once; otherwise it shows a three-item sheet.
     */
    fun buttonActionAgree() {
        if (model.onlyDigitallySignature) {
            handleSignDigitally()
        } else {
            val choices = AlertDialog.Builder(context)
            choices.setTitle(context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_title))
            val options = arrayOf(
                    context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_digitally),
                    context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_upload),
                    context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_cancel)
            )
            // The tapped item is matched by its text, not its index, so the three resource strings
            // must differ for each branch to be reachable. Cancel only dismisses the sheet.
            choices.setItems(options) { dialogInterface, i ->
                when (options[i]) {
                    context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_digitally) -> {
                        handleSignDigitally()
                    }
                    context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_upload) -> {
                        handleSignByPhoto()
                    }
                    context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_cancel) -> {
                        dialogInterface.dismiss()
                    }
                }
            }
            val dialog = choices.create()
            dialog.show()
        }

    }

    /**
     * The dialog has only a neutral button. TargetedDialogClickListener routes that button with
     * code 1 to onDisagreeDialogConfirm. Closing the dialog any other way leaves the preview as it
     * is.
     */
    private fun buttonActionDisagree() {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_title))
        dialogBuilder.setMessage(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_message))
        dialogBuilder.setNeutralButton(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_choice_disagree), TargetedDialogClickListener(this, 1))
        dialogBuilder.show()
    }

    /**
     * With a feedback model, a GenericFormFragment built from it replaces this screen. Without
     * one, the host's back press leaves the preview.
     */
    private fun onDisagreeDialogConfirm() {
            if (model.disagreeFeedbackModel != null) {
                val fragment = GenericFormFragment.newInstance(model.disagreeFeedbackModel)
                activityCallback.switchFragment(fragment)
            } else {
                context.onBackPressed()
            }
    }

    /**
     * Lets the user open the downloaded PDF in another app. FileProvider turns the file into a
     * content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it. FileProvider
     * requires the authority and the file's directory to match a provider declared in the
     * manifest. If no app can handle the chooser, the user sees a toast instead of a crash.
     */
    private fun buttonActionShare(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file1 = FileProvider.getUriForFile(
                context.applicationContext,
                "dk.velberel.bnet.adelby1.provider",
                file
        )
        intent.setDataAndType(file1, GeneralUtils.getMimeType(file.path, file.name))
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
        try {
            // Shadows the outer intent with a chooser that wraps it.
            val intent = Intent.createChooser(intent, "Open File")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Target of the agree button. Gson returns null for null metadata, and that case, like a
     * missing or empty flowActions list, falls back to buttonActionAgree. Exactly one action is
     * acted on directly, and several open a picker. Casting associatedModel to GenericFormField
     * means the model must carry one whenever agree is tapped.
     */
    private fun handleActions() {
        val associatedModel = this.model.associatedModel as GenericFormField
        val gfInputContractMetadata = Gson().fromJson(associatedModel.metadata, GenericformInputContractMetadata::class.java)
        if (gfInputContractMetadata != null && gfInputContractMetadata.flowActions != null) {
            if (gfInputContractMetadata.flowActions!!.size == 0) {
                buttonActionAgree()
            } else if (gfInputContractMetadata.flowActions!!.size == 1) {
                if (gfInputContractMetadata.flowActions!!.first() != null) {
                    val flowAction = gfInputContractMetadata.flowActions!!.first()
                    when (flowAction.actionType) {
                        // An action with no type is treated the same as GoToSignature.
                        GenericformInputContractMetadata.ContractFlowActionType.GoToSignature, null -> {
                            buttonActionAgree()
                        }
                        // Opens a generic form first. Its OnFormSuccess calls buttonActionAgree,
                        // so signing is offered only after that form succeeds.
                        GenericformInputContractMetadata.ContractFlowActionType.GoToSepa -> {
                            val actionTypeMetadata = Gson().fromJson(flowAction.metadata, GenericformInputContractMetadata.FlowAction.ActionTypeGoToSepaMetadata::class.java)

                            // The paths are stored URL-encoded. For example, "forms%2Fsepa"
                            // decodes to "forms/sepa". A missing path becomes an empty string
                            // instead of a null passed to decode.
                            val formPath = URLDecoder.decode(actionTypeMetadata.formPath
                                    ?: "", StandardCharsets.UTF_8.name())
                            val submitFormPath = URLDecoder.decode(actionTypeMetadata.formPathSubmit
                                    ?: "", StandardCharsets.UTF_8.name())

                            val onFormSuccess = object : OnFormSuccess {
                                override fun onFormSuccess() {
                                    buttonActionAgree()
                                }
                            }
                            // Model is an inner class of GenericFormFragment, so a fresh fragment
                            // instance is created here only to construct it.
                            val genericFormModel = GenericFormFragment().Model(formPath, submitFormPath, "", MediaSource.Unknown.name, null, true, "")
                            genericFormModel.onFormSuccess = onFormSuccess
                            val gfFragment = GenericFormFragment.newInstance(genericFormModel)
                            activityCallback.switchFragment(gfFragment)
                        }
                    }
                }

            } else if (gfInputContractMetadata.flowActions!!.size > 1) {
                // With two or more actions, the user chooses one in a picker. showFlowActionPicker
                // dispatches the choice the same way as the single-action branch.
                showFlowActionPicker(gfInputContractMetadata.flowActions)
            }
        }else{
            buttonActionAgree()
        }
    }

    /**
     * Runs only when associatedModel is a GenericFormField with non-null metadata. Before API 33
     * (TIRAMISU) it asks for external storage write access. From API 33 on it asks for the image
     * and video media permissions introduced in that release. ALLOWED and NOT_GIVEN both open the
     * picker. DENIED_PERMANENTLY shows advice on enabling the permission, and any other status
     * does nothing.
     */
    private fun handleSignByPhoto() {
        if (model.associatedModel is GenericFormField) {
            val meta = (model.associatedModel as GenericFormField).metadata
            if (meta != null) {
                val meta = Gson().fromJson(meta, GenericformInputContractMetadata::class.java)
                val status = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    PermissionUtils.checkAndRequestPermissions(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            123,
                            false
                    )
                } else {
                    val mediaData = arrayListOf<String>()
                    mediaData.add(Manifest.permission.READ_MEDIA_IMAGES)
                    mediaData.add(Manifest.permission.READ_MEDIA_VIDEO)
                    PermissionUtils.checkAndRequestPermissions(
                            requireActivity(),
                            mediaData,
                            123,
                            false
                    )
                }
                when (status.finalStatus) {
                    PermissionStatus.ALLOWED,
                    PermissionStatus.NOT_GIVEN -> {
                        // Request code 2 and allowMultiple true, so onActivityResult may receive
                        // several images through clipData.
                        startImageIntent("", 2, true)
                    }
                    PermissionStatus.DENIED_PERMANENTLY -> {
                        AlertManager.showPermissionAdviceMediaAndFiles(context)
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Opens the signature pad. An accepted bitmap is written to storage by FileManager, and its
     * path becomes the single signature passed to signingComplete. A null bitmap shows a toast and
     * leaves the pad's result unused.
     */
    private fun handleSignDigitally() {
        val fragment = DigitalSignatureFragment.newInstance(object : DigitalSignatureFragment.OnSignatureDone {
            override fun onSignatureAccepted(signature: Bitmap?) {
                if (signature != null) {
                    val path = FileManager.writeBitmapToDisc(signature, context)
                    signingComplete(SignType.digitally, listOf(path.toString()), model.associatedModel)
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                }
            }
        })
        activityCallback.switchFragment(fragment)
    }

    /**
     * Must run after mMainView is inflated, since every lookup goes through it.
     */
    private fun initViews() {
        mTxtTitle = mMainView?.findViewById(R.id.txtTitle)
        mTxtDescription = mMainView?.findViewById(R.id.txtDescription)
        mBtnAgree = mMainView?.findViewById(R.id.buttonAgree)
        mBtnDisagree = mMainView?.findViewById(R.id.buttonDisagree)
        mBtnShare = mMainView?.findViewById(R.id.buttonShare)
        mPDFViewer = mMainView?.findViewById(R.id.pdfView)
    }

    /**
     * Toggles all three buttons together. loadPDF disables them for the download and re-enables
     * them in both callbacks.
     */
    private fun inputEnable(enable: Boolean) {
        mBtnAgree?.isEnabled = enable
        mBtnDisagree?.isEnabled = enable
        mBtnShare?.isEnabled = enable
    }

    /**
     * Codes 0, 1 and 2 mark agree, disagree and share for DigitalSignaturePreviewClickListener,
     * which calls the matching companion function.
     */
    private fun setupViews() {
        mTxtTitle?.text = getString(R.string.generic_form_sign_contract_flow_label_review_title)
        mTxtDescription?.text = getString(R.string.generic_form_sign_contract_flow_label_review_description)
        mBtnAgree?.text = getString(R.string.generic_form_sign_contract_flow_button_title_approve)
        mBtnDisagree?.text = getString(R.string.generic_form_sign_contract_flow_button_title_disapprove)
        mBtnShare?.text = getString(R.string.generic_form_sign_contract_flow_button_title_share)
        mBtnAgree?.setOnClickListener(DigitalSignaturePreviewClickListener(this, 0))
        mBtnDisagree?.setOnClickListener(DigitalSignaturePreviewClickListener(this, 1))
        mBtnShare?.setOnClickListener(DigitalSignaturePreviewClickListener(this, 2))
    }

    private fun loadPDF() {
        // The buttons stay disabled while the PDF downloads. On success they are re-enabled in
        // onAttachmentDownloaded. The error callback also re-enables them and hides the progress
        // indicator.
        activityCallback.setProgressVisibility(true)
        inputEnable(false)

        // Fills the GET_FILE_URL template's object id slot with the file id and its media type
        // slot with model.mediaType.
        val formatting: HashMap<UrlHandler.FormatTypes, String> = hashMapOf()
        formatting[UrlHandler.FormatTypes.ObjectId] = model.fileObj.id
        formatting[UrlHandler.FormatTypes.NemBornMediaType] = model.mediaType
        val url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(formatting)

        // The attachment carries only the target file name, and no dot is added. fileName
        // "contract" with extension ".pdf" gives "contract.pdf", but with extension "pdf" it gives
        // "contractpdf".
        val pdf = FeedAttachment().apply {
            FileName = model.fileObj.fileName + model.fileObj.extension
        }
        FileAttachmentDownloadManager(context).downloadFile(url, pdf, object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
            override fun onAttachmentDownloaded(path: String?) {
                inputEnable(true)
                activityCallback.setProgressVisibility(false)
                // A null path shows error code 101. A path whose file does not exist, or a missing
                // viewer, shows error code 980 instead.
                if (path != null) {
                    pdfFile = File(path)
                    pdfFile?.let { pdf ->
                        if (pdf.exists() && mPDFViewer != null) {
                            // Each page that fails to render shows a toast. Pages are scaled to
                            // the viewer's width.
                            mPDFViewer!!.fromFile(pdf)
                                    .onPageError(object : OnPageErrorListener {
                                        override fun onPageError(page: Int, t: Throwable?) {
                                            Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                                        }
                                    })
                                    .pageFitPolicy(FitPolicy.WIDTH)
                                    .load()
                        } else {
                            AlertManager.showErrorCode(context, "980")
                        }
                    }
                } else {
                    AlertManager.showErrorCode(context, "101")
                }
            }

            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                inputEnable(true)
                activityCallback.setProgressVisibility(false)
                Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * FileOutputStream replaces any existing content of the file, and use closes the stream even
     * if compress throws. Android ignores quality for lossless formats such as PNG.
     */
    private fun writeBitmap(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        FileOutputStream(file).use { stream ->
            bitmap.compress(format, quality, stream)
            stream.flush()
        }
    }

    /**
     * A recreated fragment without a model removes itself and returns no view.
     * commitAllowingStateLoss lets that removal go through even after state has been saved. The
     * order of the later steps matters: initViews needs the inflated root, setupViews needs the
     * bound views, and loadPDF then disables the buttons setupViews just labelled.
     */
    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!::model.isInitialized) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return null
        }
        mMainView = inflater.inflate(R.layout.fragment_digital_signature_preview, container, false)
        initViews()
        setupViews()
        loadPDF()
        return mMainView
    }

    @Deprecated("deprecated")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the one startImageIntent is given from handleSignByPhoto; request code
        // 1 is also accepted here. Only RESULT_OK is handled, so a cancelled picker or camera does
        // nothing; neither does a result reaching a recreated fragment, which has no model.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK && ::model.isInitialized) {
            // clipData is checked first. It carries multi-selection results, and when it is
            // present the single data URI is ignored.
            if (data != null && (data.data != null || data.clipData != null)) {
                if (data.clipData != null) {
                    val paths = arrayListOf<String>()
                    for (i in 0 until data.clipData!!.itemCount) {
                        // Each selected item's URI becomes a file path through PathUtils, and all
                        // the paths go to one signingComplete call.
                        paths.add(PathUtils.getPath(activity, data.clipData?.getItemAt(i)!!.uri))
                    }
                    signingComplete(SignType.photo_of_contract, paths, model.associatedModel)

                } else {
                    val paths = arrayListOf<String>()
                    if (data.data != null) {
                        paths.add(PathUtils.getPath(activity, data.data!!))
                        signingComplete(SignType.photo_of_contract, paths, model.associatedModel)
                    } else {
                        Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // A result with neither data nor clipData is treated as a camera capture. Its
                // image is read from the URI the handler prepared.
                val cameraPhotoUri = imageIntentHandler!!.cameraPhotoUri
                if (cameraPhotoUri != null) {
                    val paths = arrayListOf<String>()
                    paths.add(PathUtils.getPath(context, cameraPhotoUri))
                    signingComplete(SignType.photo_of_contract, paths, model.associatedModel)

                } else {
                    Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }



    companion object {
        /**
         * Goes through the model-taking constructor, the only way model gets set.
         */
        fun newInstance(model: Model): DigitalSignaturePreview {
            return DigitalSignaturePreview(model)
        }

        /**
         * Targets of signature.DigitalSignaturePreviewClickListener: the agree, disagree and share
         * buttons.
         */
        @JvmStatic
        fun onAgreeClick(preview: DigitalSignaturePreview, view: View?) = preview.handleActions()

        @JvmStatic
        fun onDisagreeClick(preview: DigitalSignaturePreview, view: View?) = preview.buttonActionDisagree()

        @JvmStatic
        fun onShareClick(preview: DigitalSignaturePreview, view: View?) {
            // Does nothing until the PDF has downloaded and pdfFile is set.
            preview.pdfFile?.let { preview.buttonActionShare(it) }
        }

        /**
         * Target of activities.TargetedDialogClickListener: the disagree dialog's button.
         */
        @JvmStatic
        fun onDisagreeDialogConfirm(preview: DigitalSignaturePreview, dialog: DialogInterface, which: Int) = preview.onDisagreeDialogConfirm()

        /**
         * Target of dialogs.SignatureAndResultDialogListener: the send-or-cancel dialog shown once
         * signing is done.
         */
        @JvmStatic
        fun onSignTypeDialogClick(preview: DigitalSignaturePreview, signType: SignType, signatures: List<String>, dialogInterface: DialogInterface, which: Int) =
            preview.onSignTypeDialogClick(signType, signatures, dialogInterface, which)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Nothing is refreshed on resume. The PDF is loaded once, from getRealView.
     */
    override fun normalResume() {
    }

    /**
     * Each choice carries its FlowAction as the additional object, so OnDone can read back the
     * chosen action. A missing title shows as an empty label, and a missing media id as an empty
     * id. The dialog is shown through the activity's support fragment manager under a fixed tag.
     */
    fun showFlowActionPicker(flowActions: ArrayList<GenericformInputContractMetadata.FlowAction>?) {
        val choices: MutableList<FormPickerStringDialog.Choice> = mutableListOf()
        if (flowActions != null) {
            for (action in flowActions) {
                choices.add(
                        FormPickerStringDialog.Choice(
                                action.title?.getText(context) ?: "",
                                false, action.media?.mediaId ?: "", action.media?.mediaSource, action
                        )
                )
            }
        }
        val model = FormPickerStringDialog.Model(true, choices, "")

        val onFormValueEvents = object : FormPickerStringDialog.OnStringPickerEvent {
            override fun OnCancel(model: FormPickerStringDialog.Model, dialog: DialogFragment) {
                dialog.dismiss()
            }

            override fun OnDone(model: FormPickerStringDialog.Model, dialog: FormPickerStringDialog) {
                if (dialog.getSelectedChoices().size > 0) {
                    // Only the first selected choice is used.
                    val flowAction = dialog.getSelectedChoices().first().additionalObject
                    if (flowAction is GenericformInputContractMetadata.FlowAction) {
                        when (flowAction.actionType) {
                            null -> {
                                buttonActionAgree()
                            }
                            GenericformInputContractMetadata.ContractFlowActionType.GoToSignature -> {
                                dialog.dismiss()
                                buttonActionAgree()
                            }
                            // Same as the single-action GoToSepa branch in handleActions: the
                            // paths are URL-decoded, empty if missing, and buttonActionAgree runs
                            // once the form succeeds.
                            GenericformInputContractMetadata.ContractFlowActionType.GoToSepa -> {
                                dialog.dismiss()
                                val actionTypeMetadata = Gson().fromJson(flowAction.metadata, GenericformInputContractMetadata.FlowAction.ActionTypeGoToSepaMetadata::class.java)

                                val formPath = URLDecoder.decode(actionTypeMetadata.formPath
                                        ?: "", StandardCharsets.UTF_8.name())
                                val submitFormPath = URLDecoder.decode(actionTypeMetadata.formPathSubmit
                                        ?: "", StandardCharsets.UTF_8.name())

                                val onFormSuccess = object : OnFormSuccess {
                                    override fun onFormSuccess() {
                                        buttonActionAgree()
                                    }
                                }
                                val genericFormModel = GenericFormFragment().Model(formPath, submitFormPath, "", MediaSource.Unknown.name, null, true, "")
                                genericFormModel.onFormSuccess = onFormSuccess
                                val gfFragment = GenericFormFragment.newInstance(genericFormModel)
                                activityCallback.switchFragment(gfFragment)
                            }
                        }


                    }
                } else {
                    // Tapping done with nothing selected closes the picker without acting.
                    dialog.dismiss()
                }
            }

            override fun onChange(model: FormPickerStringDialog.Model, dialog: DialogFragment) {
            }

        }

        val dialog: DialogFragment = FormPickerStringDialog(context, model, onFormValueEvents)

        dialog.show(context.supportFragmentManager, "form_view_multiple_picker")
    }

    /**
     * Uses the platform AlertDialog. The send and cancel buttons share one
     * SignatureAndResultDialogListener, which holds the sign type and paths and passes the pressed
     * button's which value on to onSignTypeDialogClick.
     */
    fun signingComplete(signType: SignType, signatures: List<String>, associatedModel: Any) {
        val positiveClickListener = SignatureAndResultDialogListener(this, signType, signatures, 1)
        android.app.AlertDialog.Builder(context)
                .setMessage(getString(R.string.digital_signature_view_alert_complete_message))
                .setPositiveButton(getString(R.string.digital_signature_view_alert_complete_action_send_for_approval), positiveClickListener)
                .setNegativeButton(getString(R.string.digital_signature_view_alert_complete_action_cancel), positiveClickListener)
                .show()
    }

    /**
     * Cancel only closes the dialog, so the user stays on the preview and can sign again. Send
     * removes the top fragment, shows progress and then fires the model's callback with the
     * model's own associatedModel. Nothing here hides the progress indicator again.
     */
    private fun onSignTypeDialogClick(signType: SignType, signatures: List<String>, dialogInterface: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialogInterface.dismiss()
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    activityCallback.removeLastFragment()
                    activityCallback.setProgressVisibility(true)
                    model.onContractSigningComplete.onSignatureAccepted(signType, signatures, model.associatedModel)
                }
            }
    }

    /**
     * A new ImageIntentHandler is created for the current profile id and stored so
     * onActivityResult can reach its camera URI. The request code given here is the one
     * onActivityResult checks.
     */
    private fun startImageIntent(title : String, intentRequestChooseMedia: Int, allowMultiple: Boolean){
        imageIntentHandler = ImageIntentHandler(this.context, Profile.getInstance().id)
        val chooseMedia = imageIntentHandler!!.openPhotoRequest(title, allowMultiple)
        startActivityForResult(chooseMedia, intentRequestChooseMedia)
    }
}
