/*
 * Shows a configured help-center web page inside a fragment, with a progress bar until the page
 * finishes loading. onCreateView inflates the layout, then initViews finds the web view and
 * progress bar and turns on DOM storage and JavaScript, then setupViews puts the app language into
 * the URL and loads it. This order is needed because setupViews works on the views that initViews
 * found.
 */
package dk.velberel.bnet.menu.helpcenter

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import dk.velberel.bnet.R
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.utils.LocaleUtils

class HelpCenterFragment : PreferenceFragment() {
    private var mWebView: WebView? = null
    private var mMainView: View? = null
    private var mProgressBar: ProgressBar? = null
    
    companion object {
        fun newInstance(): HelpCenterFragment = HelpCenterFragment()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Tells the host that this fragment wants to take part in building the options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        mMainView = inflater.inflate(R.layout.fragment_help_center, container, false)
        initViews()
        setupViews()

        return mMainView
    }
    
    private fun initViews() {
        mWebView = mMainView?.findViewById(R.id.help_center_webview)
        mProgressBar = mMainView?.findViewById(R.id.help_center_progressbar)

        val webSettings = mWebView?.settings
        webSettings?.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }
    }
    
    private fun setProgressVisibility(visible: Boolean) {
        // The !! throws if initViews found no view with the progress bar id in the layout.
        mProgressBar!!.visibility = if (visible) View.VISIBLE else View.GONE
    }
    
    private fun setupViews() {
        val url = Config.client_help_center_url
        if (!TextUtils.isEmpty(url)) {
            // With a URL such as host/[LANGUAGECODE]/help and language da, the page loaded is
            // host/da/help.
            val languageCode = LocaleUtils.getAppLanguage(ApplicationContext.getAppContext())
            // The configured URL carries a placeholder for the app's language
            val helpCenterUrlLocalized = url.replace("[LANGUAGECODE]", languageCode)
            mWebView?.settings?.javaScriptEnabled = true
            mWebView?.loadUrl(helpCenterUrlLocalized)
            mWebView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hides the bar once the page has finished loading.
                    setProgressVisibility(false)
                }
            }
        }
        // Runs on the UI thread before any page-finished callback can, so this show comes before
        // the hide in onPageFinished.
        setProgressVisibility(true)
    }
}
