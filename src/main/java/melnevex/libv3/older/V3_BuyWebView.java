/*
 * Activity that shows a payment page in a WebView and returns to the caller when the user presses
 * back. On first creation it loads the url extra, as a POST when a non-empty postData extra is
 * present; on recreation it restores the WebView's saved state instead. A progress bar tracks page
 * loading, and the back press finishes with result code 64 and a result extra taken from
 * resultTitle, or noresult.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import melnevex.lib.ui.DefaultWebViewClient;
import melnevex.libv3.ResourceIds;

import org.apache.http.util.EncodingUtils;

public class V3_BuyWebView extends Activity {

    private static final String PAYMENT_RESULT_TITLE = "Melnevex Paymant Result";
    private WebView webView;
    private String resultTitle;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature to be called before setContentView adds content; after
        // that it throws.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(ResourceIds.LayoutIds.buy_web_view);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);

        // Restoring the saved state keeps the WebView on the page the user had reached instead of
        // reloading the starting url.
        if (savedInstanceState != null) {

            this.initViews();
            webView.restoreState(savedInstanceState);


        } else {

            initViews();
            String url = getIntent().getExtras().getString("url");
            String postData = getIntent().getExtras().getString("postData");

            webView.requestFocus(View.FOCUS_DOWN);
            // A null postData and an empty one both fall back to a GET of url.
            if (postData == null) {
                webView.loadUrl(url);
            } else if (postData.isEmpty()) {
                webView.loadUrl(url);
            } else {

                // Non-empty post data becomes the request body, encoded with the charset name
                // BASE64 passed to EncodingUtils.
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            }


        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate, which reads this bundle back after the activity is
        // recreated.
        webView.saveState(outState);
    }

    private void initViews() {
        webView = (WebView) findViewById(ResourceIds.IdRes.web_view);
        progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.progress_bar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        // The zoom level follows screen density, as chosen in computeZoomDensity.
        webSettings.setDefaultZoom(computeZoomDensity());

        webView.setWebViewClient(new DefaultWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
        // A WebView holds one WebViewClient, so this client replaces the DefaultWebViewClient set
        // above and only these overrides take effect.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Starting at 10 shows movement at once; the chrome client above then reports real
                // progress, and onPageFinished hides the bar.
                progressBar.setProgress(10);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // do not load pages with an invalid certificate
                handler.cancel();
            }
        });
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    private WebSettings.ZoomDensity computeZoomDensity() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Low density gives CLOSE, medium gives MEDIUM, and high or any other density gives FAR; a
        // 320 dpi screen falls to the default case and gets FAR.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return WebSettings.ZoomDensity.CLOSE;

            case DisplayMetrics.DENSITY_MEDIUM:
                return WebSettings.ZoomDensity.MEDIUM;
            case DisplayMetrics.DENSITY_HIGH:
                return WebSettings.ZoomDensity.FAR;
            default:
                return WebSettings.ZoomDensity.FAR;
        }
    }

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent();
        // resultTitle is set only by PaymentTitleChromeClient, when a page title contains the
        // payment result title; otherwise the caller receives noresult.
        if (resultTitle != null) {
            myIntent.putExtra("result", resultTitle);
        } else {
            myIntent.putExtra("result", "noresult");
        }
        // The caller receives 64 as its resultCode, not RESULT_OK or RESULT_CANCELED, and finish
        // runs right after setResult so the result is delivered.
        setResult(64, myIntent);
        super.finish();

    }

    /**
     * Keeps the trimmed title of any page whose title contains PAYMENT_RESULT_TITLE, so
     * onBackPressed can return it; titles without it leave the earlier value in place.
     */
    class PaymentTitleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title.indexOf(PAYMENT_RESULT_TITLE) > -1) {
                resultTitle = title.trim();
            }
            super.onReceivedTitle(view, title);
        }
    }
}
