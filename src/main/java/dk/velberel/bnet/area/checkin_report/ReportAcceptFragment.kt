/*
 * Shows a child report as a PDF that the user can then accept. When the view is created,
 * getRealView inflates the layout and initViews binds the toolbar and PDF viewer. initViews then
 * starts the download through loadPDF. The download callback renders the file or reports an error,
 * and it hides the progress indicator in every outcome. The toolbar's accept button replaces this
 * screen with a ReportFragment that gets the same model.
 */
package dk.velberel.bnet.area.checkin_report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy

import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.area.feed.models.ChildReportModel
import dk.velberel.bnet.feed.model.BaseAttachment
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.views.CustomEmptyListView

import java.io.File
import java.util.HashMap
import java.util.UUID

/**
 * newInstance keeps the report model in the fragment arguments, so a fragment the system recreates
 * reads the same model back.
 */
class ReportAcceptFragment : BaseFragment() {
    /**
     * Read again from the arguments on every access. requireArguments throws if no arguments were
     * set, and the cast fails if the stored value is not a ChildReportModel, so create this
     * fragment through newInstance.
     */
    val childReportModel: ChildReportModel get() = requireArguments().getSerializable("childReportModel") as ChildReportModel
    //region Variable
    private lateinit var mMainView:View

    lateinit var mToolbar:MenuTopbar

    lateinit var mRecycleView:RecyclerView

    lateinit var emptyListView: CustomEmptyListView

    lateinit var mPdfView: PDFView

    private var mLayoutContainer: RelativeLayout?=null

    private var pdfFile:File? = null

    //endregion

    companion object{
        fun newInstance(childReportModel: ChildReportModel):  ReportAcceptFragment{
            // The model is stored in a Bundle under the same key that childReportModel reads back.
            val fragment = ReportAcceptFragment().apply { arguments = Bundle().apply { putSerializable("childReportModel", childReportModel) } }
            return fragment
        }
    }

    //region Init Views

    private fun initViews() {
        mToolbar=mMainView.findViewById(R.id.fragment_child_report_accept_topbar)
        // mPdfView must be bound before loadPDF runs, because the download callback renders into
        // it.
        mPdfView=mMainView.findViewById(R.id.fragment_child_report_accept_pdf_viewer)
        mToolbar.registerRightButton(object :MenuTopbar.OnMenuRightClicked{
            override fun onMenuRightClick() {
                val fragment = ReportFragment.newInstance(childReportModel)
                activityCallback.replaceFragment(fragment)
            }
        },MenuTopbar.MenuButtonType.ACCEPT_REPORT)
        loadPDF()
    }

    private fun loadPDF(){
        val map = HashMap<UrlHandler.FormatTypes, String>().apply {
            put(UrlHandler.FormatTypes.ObjectId, childReportModel.reportId)
            put(UrlHandler.FormatTypes.NemBornMediaType, "Report")
        }
        // The file URL is built from the report id and the fixed media type entry in the map
        // above.
        val url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(map)
        val attachment = FeedAttachment()
        // A random UUID gives each load a new file name ending in .pdf.
        attachment.FileName = "${UUID.randomUUID()}.pdf"

        val attachmentDownloadManager = FileAttachmentDownloadManager(context)
        // Shows the generic error toast when a page fails to render. The page number and throwable
        // are ignored.
        val onPageErrorListener = OnPageErrorListener { page, throwable ->
            Toast.makeText(context,context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
        }
        attachmentDownloadManager.downloadFile(url, attachment, object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
            override fun onAttachmentDownloaded(path: String?) {
                // A null path shows error code "101". A path whose file does not exist shows
                // "980". Only an existing file is loaded, fitted to the view's width.
                if(path!=null){
                    pdfFile=File(path)
                    pdfFile?.let {
                        if (it.exists()) {
                            mPdfView.fromFile(it).onPageError(onPageErrorListener).pageFitPolicy(FitPolicy.WIDTH).load()
                        }
                        else{
                            AlertManager.showErrorCode(context, "980")
                        }
                    }
                }
                else{
                    AlertManager.showErrorCode(context, "101")
                }
                // Reached on every branch of the success callback, so the progress indicator is
                // hidden whether or not rendering started.
                activityCallback.setProgressVisibility(false)
            }

            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                // On download failure, the progress indicator is hidden and only the generic toast
                // is shown, without an error code.
                activityCallback.setProgressVisibility(false)
                Toast.makeText(context,context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        })

    }

    //endregion

    //region Base Methods
    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is force-unwrapped, so a null inflater throws here before any view is
        // bound.
        mMainView = inflater!!.inflate(R.layout.fragment_child_report_accept, container, false)
        initViews()

        return mMainView
    }

    /**
     * Nothing is reloaded on resume. The PDF is fetched only when the view is created.
     */
    override fun normalResume() {
    }
    //endregion
}
