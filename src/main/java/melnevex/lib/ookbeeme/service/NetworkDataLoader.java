package melnevex.lib.ookbeeme.service;

import android.content.SharedPreferences;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * Base of the RoboSpice requests: keeps the URL, builds the templates that add the common headers
 * and keeps the ETag and cached replies in shared preferences. Subclasses send in
 * loadDataFromNetwork().
 */
public abstract class NetworkDataLoader<T> extends SpringAndroidSpiceRequest<T> {

    private static final String HASHMAP_ETAG = "hashmap_etag";

    private String url;

    private boolean enableEtag;

    private String keyMapEtag;

    /**
     * True when the stored ETag must not be sent, so the server answers with the full body.
     */
    protected boolean mResetEtag;

    public NetworkDataLoader(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;
        // A failed request is reported at once instead of being sent again.
        setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }

            @Override
            public void retry(SpiceException spiceException) {
            }
        });
    }

    public String getUrl() {
        return url;
    }

    /**
     * Cached data of the request, for subclasses that keep one.
     */
    public Object getCache() {
        return null;
    }

    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
    }

    protected void setKeyMapEtag(String keyMapEtag) {
        this.keyMapEtag = keyMapEtag;
    }

    /**
     * Sends the ETag stored under keyMapEtag as If-None-Match, when ETags are on for this request
     * and no reset was asked for.
     */
    protected void checkCanEnableEtag(org.springframework.http.HttpHeaders headers, String keyMapEtag) {
        if (!enableEtag || mResetEtag || keyMapEtag == null) {
            return;
        }
        Map<String, Object> etags = PreferenceStore.parseJsonMap(getStringFromSharedPreference(HASHMAP_ETAG, null));
        Object etag = etags.get(keyMapEtag);
        if (etag != null) {
            headers.setIfNoneMatch(etag.toString());
        }
    }

    protected void addVersionApp(org.springframework.http.HttpHeaders headers) {
        headers.set("Melnevex-Auth-App-Version", AppConfigHolder.getInstance().getAppVersion());
    }

    /**
     * The headers every templated request carries. Subclasses that sign requests add theirs.
     */
    protected void addCustomHeaders(org.springframework.http.HttpHeaders headers) {
        // Device language with full weight, e.g. "th;q=1".
        headers.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");
        checkCanEnableEtag(headers, keyMapEtag);
        headers.setContentType(new org.springframework.http.MediaType("application", "json"));
        addVersionApp(headers);
    }

    /**
     * A template on the service's factory and converters whose requests carry addCustomHeaders.
     */
    public org.springframework.web.client.RestTemplate getCustomHeaderRest() {
        final org.springframework.web.client.RestTemplate template = getRestTemplate();
        org.springframework.web.client.RestTemplate rest = new org.springframework.web.client.RestTemplate(new org.springframework.http.client.ClientHttpRequestFactory() {

            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod method)
                    throws IOException {
                org.springframework.http.client.ClientHttpRequest result = template.getRequestFactory().createRequest(uri, method);
                addCustomHeaders(result.getHeaders());
                return result;
            }
        });
        rest.setMessageConverters(template.getMessageConverters());
        rest.setInterceptors(template.getInterceptors());
        rest.setErrorHandler(template.getErrorHandler());
        return rest;
    }

    /**
     * Puts the addCustomHeaders set on an OkHttp request and builds it.
     */
    protected Request addOkHttpHeaderTemplete(Request.Builder builder) {
        org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
        addCustomHeaders(headers);
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                builder.addHeader(entry.getKey(), value);
            }
        }
        return builder.build();
    }

    protected boolean isResponseGzip(Headers headers) {
        return "gzip".equalsIgnoreCase(headers.get("Content-Encoding"));
    }

    private SharedPreferences getPreferences() {
        return PreferenceStore.getETagPreferences(AppConfigHolder.getInstance().getContext());
    }

    protected String getStringFromSharedPreference(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    protected void saveStringToSharedPreference(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
