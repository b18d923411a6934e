package dk.velberel.bnet.activities.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.R;

/**
 * NemID login in a web view. The login page of the API ends by redirecting to a URL that carries
 * the session token as the "token" query parameter; the activity then finishes with RESULT_OK and
 * that token as the "token" extra. Back cancels.
 */
public class NemIdActivity extends AppCompatActivity {

    static final String NEM_ID_LOGIN_URL = "https://api.example/auth/nemid";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nem_id);
        mWebView = findViewById(R.id.webview_nemid);
        mProgressBar = findViewById(R.id.progressbar_nemid);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true keeps the web view from loading the token URL; false lets every
                // other URL load as usual.
                return finishIfTokenReceived(request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                // Checked again when a page starts, so a token URL that reaches loading is still
                // caught. The isFinishing check makes a second call return false.
                finishIfTokenReceived(Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(NEM_ID_LOGIN_URL);
    }

    /**
     * Returns true, and ends the activity with the token, when the URL carries one.
     */
    private boolean finishIfTokenReceived(Uri uri) {
        // Uri.getQueryParameter throws on opaque URIs such as "mailto:" ones, so those are
        // skipped.
        if (!uri.isHierarchical()) {
            return false;
        }
        String token = uri.getQueryParameter("token");
        // Once finish() has run, later calls return false, so the result is set only once.
        if (token == null || token.isEmpty() || isFinishing()) {
            return false;
        }
        Intent result = new Intent();
        result.putExtra("token", token);
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first. Only on the first page does it cancel the
        // login.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
