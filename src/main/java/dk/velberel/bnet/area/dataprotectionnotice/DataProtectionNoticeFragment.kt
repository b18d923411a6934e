/*
 * Fetches a data protection notice over the network and shows its HTML in a WebView under a titled
 * top bar. getRealView inflates the layout and binds the views, then normalResume starts the
 * request through VolleyFeedHandles. The listener either shows a fixed error code or loads the
 * returned HTML, so the views must be bound before any response arrives.
 */
package dk.velberel.bnet.area.dataprotectionnotice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.dataprotectionnotice.models.DataProtectionNoticeModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.utils.Alert.AlertManager

class DataProtectionNoticeFragment: BaseFragment() {

    private lateinit var mainView: View
    private lateinit var webViewBody: WebView

    private fun initViews() {
        // Must run before any response arrives, because acceptResponse writes to this lateinit
        // field.
        webViewBody = mainView.findViewById(R.id.terms_of_agreement_content) as WebView
        topbar = mainView.findViewById(R.id.fragment_data_protection_notice_topbar)
        topbar.setTitle(context.getString(R.string.more_menu_data_protection_notice))
    }

    private fun requestDataProtectionNotice() {
        val listener = object : NetworkListener<DataProtectionNoticeModel?> {
            override fun onError(
                errorDescription: String?,
                httpStatusCodeIfManipulated: Int,
                errorObj: ByteArray?
            ) {
                // The error description, status code and body are dropped; the user sees only this
                // fixed code.
                AlertManager.showErrorCode(context, "920")
            }

            override fun acceptResponse(data: DataProtectionNoticeModel?) {
                // A null model or null html field loads an empty page instead of failing.
                val encodedHtml = data?.html ?: ""
                webViewBody.loadDataWithBaseURL(
                    null,
                    encodedHtml,
                    "text/html; charset=utf-8",
                    "UTF-8",
                    null
                )
            }
        }
        VolleyFeedHandles(context).dataProtectionNotice(UrlHandler.RequestPath.DATA_PROTECTION_NOTICE, listener)
    }

    companion object {
        fun newInstance(): DataProtectionNoticeFragment {
            return DataProtectionNoticeFragment()
        }
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null inflater throws here; attachToRoot is false, so the view is returned unattached.
        mainView = inflater!!.inflate(R.layout.data_protection_notice_fragment, container, false)
        initViews()
        return mainView
    }

    override fun normalResume() {
        requestDataProtectionNotice()
    }
}
