/*
 * Full-screen activity showing one web page, with the URL and title passed as intent extras under
 * KEY_URL and KEY_TITLE. onCreate sets up the WebView, starts loading the URL and wires up a
 * progress bar. The page start and finish callbacks and the load progress callback drive that bar.
 * The toolbar back button and the system back key step back through web history first and close
 * the activity only when there is none.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import melnevex.libv3.R;

public class OpenWebView extends Activity {

    /**
     * Both extras are needed: onCreate reads them from getExtras() without any check.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    private WebView webView;
    private String currentUrl;
    private ProgressBar progressBar;
    private String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript and script-opened windows are on and DOM storage is off. Cached copies are
        // used whenever present, even when expired, before the network is tried. Wide viewport and
        // overview mode fit the page to the screen width.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBuiltInZoomControls(true);
        currentUrl = getIntent().getExtras().getString(KEY_URL);
        pageTitle = getIntent().getExtras().getString(KEY_TITLE);
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        // The back arrow goes through onBackPressed, so it steps back through web history the same
        // way the system back key does.
        txtTitle.setText(pageTitle);
        ((ImageView) findViewById(R.id.btn_back))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        webView.loadUrl(currentUrl);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Passes the raw 0 to 100 progress straight to the bar.
                updateProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the bar and sets it full once the page has loaded.
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Each load starts the bar at 10, so it is not empty before the first progress
                // callback.
                progressBar.setProgress(10);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading any page that has a certificate error; nothing is shown
                // for it.
                handler.cancel();
            }
        });
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Goes back in web history while there is any; only then does back close the activity.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
