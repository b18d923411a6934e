package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;

import java.util.Iterator;
import java.util.Set;

@SuppressLint("SetJavaScriptEnabled")
public class WebContentFragment extends Fragment {
    /**
     * Assigned in onActivityCreated, so these are null until then; the listeners and clients below
     * reach the WebView and the progress bar through these fields.
     */
    public WebView wvContent;
    public ProgressBar pbLoading;
    public boolean mMenuIsFixed;

    /**
     *  Generate onDownloadStart listener
     *  used to handle downloading files
     *  invoked from webview
     * */
    private DownloadListener getDownloadListener() {
        return new DownloadListener() {
            @SuppressLint({"NewApi", "InlinedApi"})
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView's cookies for this URL are copied onto the request so that
                // DownloadManager, which runs outside the WebView, sends the same session; if
                // there are no cookies, the header is left out.
                String cookies = CookieManager.getInstance().getCookie(url);
                DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
                if (cookies != null)
                    req.addRequestHeader("Cookie", cookies);
                // Keeps a notification visible while the download runs and after it completes.
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                manager.enqueue(req);

                Toast.makeText(getActivity(), "Filen hentes.", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     *  Generate OnLongClickListener listener
     *  used to handle long press events
     *  invoked from webview
     * */
    private View.OnLongClickListener getOnLongClickListener() {
        return new View.OnLongClickListener() {
            @SuppressLint({"NewApi", "InlinedApi"})
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult hr = wvContent.getHitTestResult();
                // Only image hits start a download; any other long press is still consumed,
                // because the method returns true below.
                if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE){
                    String url = hr.getExtra();
                    // Strips "&width=" and "&height=" parameters so the request carries no size,
                    // e.g. "img?id=5&width=200&height=100" becomes "img?id=5"; a width or height
                    // placed right after "?" has no leading "&" and is kept.
                    String fixedUrl = url.replaceAll("(&width=[0-9]*)|(&height=[0-9]*)","");

                    String cookies = CookieManager.getInstance().getCookie(fixedUrl);
                    DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                    DownloadManager.Request req = new DownloadManager.Request(Uri.parse(fixedUrl));
                    if (cookies != null)
                        req.addRequestHeader("Cookie", cookies);
                    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    manager.enqueue(req);

                    Toast.makeText(getActivity(), "Billedet hentes.", Toast.LENGTH_LONG).show();
                }

                return true;
            }
        };
    }

    /**
     *  Generate OnTouchListener listener
     *  used by webview to grab focus
     * */
    private View.OnTouchListener getOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is requested on both press and release, and returning false leaves the
                // event to the WebView so that scrolling and clicks still work.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        };
    }

    private void loadContent(String uri) {
        wvContent.loadUrl(uri);
    }

    /**
     * Falls back to a fixed URI when the "Uri" argument is missing; the fragment must still be
     * created with an arguments Bundle, because a null getArguments() would throw here.
     */
    public String getCurrentUri() {
        String uri = getArguments().getString("Uri");

        if(uri == null)
            uri = "ic_about:blank";

        return uri;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        wvContent = (WebView) getActivity().findViewById(R.id.wvContent);
        pbLoading = (ProgressBar) getActivity().findViewById(R.id.pbLoading);

        // Every client and listener is attached before loadContent, so the very first page load
        // already passes through NemDialogWebClient and shows the progress bar.
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setGeolocationEnabled(true);
        wvContent.setWebViewClient(new NemDialogWebClient());
        wvContent.setWebChromeClient(new GeolocationWebChromeClient());
        wvContent.setOnTouchListener(getOnTouchListener());
        wvContent.setDownloadListener(getDownloadListener());
        wvContent.setLongClickable(true);
        wvContent.setOnLongClickListener(getOnLongClickListener());

        loadContent(getCurrentUri());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_content_fragment, container, false);
    }

    /**
     *  Tries to go previous element in the
     *  webviews history stack. true will be
     *  returned if there was a prior element in the stack
     *  false if there was no element to go back to
     * */
    public boolean tryGoBack() {
        boolean result = wvContent.canGoBack();

        if (result)
            wvContent.goBack();

        return result;
    }

    /**
     *  WebViewClient that shows the loading indicator while
     *  a page loads and intercepts native:// links
     * */
    public class NemDialogWebClient extends WebViewClient {

        private NemDialogWebClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (wvContent.canGoForward()) {
                wvContent.clearHistory();
                wvContent.reload();
            } else {
                pbLoading.setVisibility(View.INVISIBLE);
                wvContent.setVisibility(View.VISIBLE);
                wvContent.clearFocus();
            }


            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView is hidden behind the progress bar for every load, including the reloads
            // started from onPageFinished.
            pbLoading.setVisibility(View.VISIBLE);
            wvContent.setVisibility(View.INVISIBLE);

            if (url.startsWith("native://")) {
                view.stopLoading();
                view.goBack();

                // Split query parameters
                Uri uri = Uri.parse(url);

                Set<String> queryParams = Utils.getQueryParameterNames(uri);
                Iterator<String> queryParamsIter = queryParams.iterator();

                Bundle bundle = new Bundle();
                while(queryParamsIter.hasNext()) {
                    String key = queryParamsIter.next();

                    // Keys take the form "extra-<name>" or "extra-<type>-<name>": "extra-title=Hi"
                    // stores the CharSequence "Hi" under "title", "extra-int-count=3" stores the
                    // int 3 under "count", and "extra-bool-open=true" stores true under "open";
                    // keys with any other number of parts are ignored.
                    if (key.startsWith("extra")) {
                        String[] splitedKeyValue = key.split("-");

                        if (splitedKeyValue.length == 2) {
                            bundle.putCharSequence(splitedKeyValue[1], uri.getQueryParameter(key));
                        } else if(splitedKeyValue.length == 3) {
                            String extraType = splitedKeyValue[1];

                            if ("int".equals(extraType)) {
                                // Integer.valueOf throws NumberFormatException for a missing or
                                // non-numeric value, while Boolean.valueOf below gives false for
                                // anything other than "true" in any letter case.
                                int value = Integer.valueOf(uri.getQueryParameter(key));
                                bundle.putInt(splitedKeyValue[2], value);
                            } else if ("bool".equals(extraType)) {
                                boolean value = Boolean.valueOf(uri.getQueryParameter(key));
                                bundle.putBoolean(splitedKeyValue[2], value);
                            } else {
                                bundle.putCharSequence(splitedKeyValue[1], uri.getQueryParameter(key));
                            }
                        }
                    }
                }
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    public class GeolocationWebChromeClient extends WebChromeClient {

        private GeolocationWebChromeClient() {

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Ask the user before granting geolocation to the page, without remembering it
            final String fOrigin = origin;
            final GeolocationPermissions.Callback fCallback = callback;
            // A cancel listener is set as well, so closing the dialog without choosing still
            // answers the WebView's pending request, as a denial.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Vil du dele din placering med " + origin + "?")
                    .setPositiveButton("Tillad", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fCallback.invoke(fOrigin, true, false);
                        }
                    })
                    .setNegativeButton("Afvis", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fCallback.invoke(fOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            fCallback.invoke(fOrigin, false, false);
                        }
                    })
                    .show();
        }

    }
}
