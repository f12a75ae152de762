package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The payment gateway's web page. It loads the "url" extra and watches for the gateway sending the
 * browser to the "key_callback_url" extra: then it finishes with RESULT_OK, handing back that
 * address as "result" and the "type" extra. Leaving with Back gives RESULT_CANCELED.
 */
public class BuyWebMainView extends Activity {

    private String callbackUrl;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        Intent intent = getIntent();
        callbackUrl = intent.getStringExtra("key_callback_url");
        type = intent.getIntExtra("type", 0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callbackUrl != null && url != null && url.startsWith(callbackUrl)) {
                    Intent result = new Intent();
                    result.putExtra("result", url);
                    result.putExtra("type", type);
                    setResult(RESULT_OK, result);
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
