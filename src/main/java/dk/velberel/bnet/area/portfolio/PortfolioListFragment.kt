/*
 * Shows one child's published portfolio books and opens a tapped book as a PDF. setChild must run
 * before onCreateView, because onCreateView starts observing the repository's event and asks for
 * that child's books at once. Each response reaches onFormsResponse through the observer, which
 * keeps the Portfolio list and fills the base list with one FormListItemModel per book. A tap maps
 * the row back to its Portfolio by id, and openPortfolio builds the file URL, downloads the PDF
 * and hands it to a viewer through a content URI.
 */
package dk.velberel.bnet.area.portfolio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.portfolio.repository.IPortfolioRepository
import dk.velberel.bnet.area.portfolio.repository.PortfolioRepository
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.views.CustomIconValueView
import galtenix.GenericFormObserver

import java.io.File
import java.util.EnumMap

/**
 * Lists the published portfolio books of one child; a tap downloads the book and opens it in a
 * PDF viewer.
 */
class PortfolioListFragment : BaseGenericFormListFragment(), ChildConsumer {

    /**
     * Set by setChild; reading it before then throws, so initViewModels needs setChild to have
     * run.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private val repository: IPortfolioRepository = PortfolioRepository.instance
    private val portfolioObserver = GenericFormObserver(this, 2)
    /**
     * The last successful list, kept so a tapped row can be traced back to its book and that
     * book's file.
     */
    private var portfolios: List<Portfolio> = emptyList()

    companion object {
        @JvmStatic
        fun newInstance() = PortfolioListFragment()

        /**
         * Target of galtenix.GenericFormObserver: hands the portfolio list response to the
         * fragment.
         */
        @JvmStatic
        fun onFormsResponse(fragment: PortfolioListFragment, resource: RequestResponseResource<List<Portfolio>>?) = fragment.onFormsResponse(resource)
    }

    /**
     * The progress indicator is hidden on every response and shown again only while the status is
     * LOADING.
     */
    private fun onFormsResponse(resource: RequestResponseResource<List<Portfolio>>?) {
        activityCallback.setProgressVisibility(false)
        // A null resource falls to the else branch together with error statuses and resets the
        // form with an error.
        when (resource?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // Null data counts as an empty list, which shows the empty view instead of rows.
                portfolios = resource.data ?: emptyList()
                if (portfolios.isEmpty()) {
                    emptyListView.setModel(CustomEmptyListModel<Any>(true))
                } else {
                    // Each row carries the book's id and its title, or an empty string when the
                    // title is null.
                    initAdapter(portfolios.map { FormListItemModel(it.id, it.title ?: "", "", null, null) })
                    emptyListView.setModel(CustomEmptyListModel<Any>(false))
                }
            }
            RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)
            else -> resetFormWithError()
        }
    }

    override fun initViewModels() {
        // Observing is bound to the view's lifecycle, so responses are not delivered to a
        // destroyed view.
        repository.getPortfolioItemsEvent().observe(viewLifecycleOwner, portfolioObserver)
        repository.getPortfolioItems(selectedUserObjectModel.userObjectId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The request is made each time the view is created, so coming back to this screen loads
        // the list again.
        initViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun setChild(child: Child) {
        selectedUserObjectModel = UserObjectModel(child)
    }

    override fun setupToolbar() {
        mToolbar.setTitle(getString(R.string.menu_item_title_portfolio))
    }

    override fun onClick(v: View?) {
        if (v is CustomIconValueView) {
            // Taps on other views, rows without a FormListItemModel, and ids no longer in
            // portfolios are ignored.
            val item = v.containerModel.associatedDataModel as? FormListItemModel ?: return
            val portfolio = portfolios.firstOrNull { it.id == item.id } ?: return
            openPortfolio(portfolio)
        }
    }

    /**
     * Downloads the book's PDF and hands it to a viewer app through the FileProvider.
     */
    private fun openPortfolio(portfolio: Portfolio) {
        val file = portfolio.file
        // A book without a file, or a file without a media id, cannot be fetched, so an error is
        // shown and nothing is downloaded.
        if (file?.mediaId == null) {
            AlertManager.showErrorCode(context, "101")
            return
        }
        activityCallback.setProgressVisibility(true)
        val urlParameters = EnumMap<UrlHandler.FormatTypes, String>(UrlHandler.FormatTypes::class.java)
        urlParameters[UrlHandler.FormatTypes.ObjectId] = file.mediaId
        urlParameters[UrlHandler.FormatTypes.NemBornMediaType] = file.mediaSource
        // The download URL is the GET_FILE_URL path filled with the file's media id and media
        // source.
        val url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(urlParameters)

        val fileAttachment = FeedAttachment()
        // The local file name is the title, or the id when the title is null, plus .pdf; for
        // example the title Spring gives Spring.pdf.
        fileAttachment.FileName = (portfolio.title ?: portfolio.id) + ".pdf"

        FileAttachmentDownloadManager(context).downloadFile(url, fileAttachment, object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
            override fun onAttachmentDownloaded(localFilePath: String?) {
                activityCallback.setProgressVisibility(false)
                // The download can finish after the fragment has left its activity; requireContext
                // below would throw then, so the result is dropped.
                if (!isAdded) return
                val pdfFile = localFilePath?.let { File(it) }
                // A missing path, or a file that does not exist after the download, is reported as
                // an error instead of being opened.
                if (pdfFile == null || !pdfFile.exists()) {
                    AlertManager.showErrorCode(context, "300")
                    return
                }
                val intent = Intent(Intent.ACTION_VIEW)
                // The file is handed over as a content URI from the app's FileProvider, and the
                // flags below grant the receiving app read access to it.
                val uri = FileProvider.getUriForFile(requireContext(), "dk.velberel.bnet.adelby1.provider", pdfFile)
                intent.setDataAndType(uri, "application/pdf")
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // If no activity can be started for the chooser, the ActivityNotFoundException is
                // caught and a not-supported alert is shown.
                try {
                    startActivity(Intent.createChooser(intent, portfolio.title))
                } catch (e: ActivityNotFoundException) {
                    AlertManager.showNoSupportForFile(context)
                }
            }

            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                // The progress indicator is hidden on failure as well, so it does not stay up
                // after a failed download.
                activityCallback.setProgressVisibility(false)
                AlertManager.showErrorCode(context, "301")
            }
        })
    }
}
