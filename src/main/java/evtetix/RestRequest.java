/*
 * Shared base for the typed requests. Each subclass passes its URL and result class, and in
 * loadDataFromNetwork it calls createRestTemplate and makes one HTTP call. The returned template
 * creates every request through the base template's request factory. It then adds JSON, gzip and
 * language headers, plus the API key and the current session token. Retries are turned off at
 * construction and again each time a request is created.
 */
package evtetix;

import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import melnevex.lib.config.AppConfig;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Base for the typed requests in evtetix.api. It keeps the target URL and builds the template they
 * call. The constructor installs a retry policy whose a() and b() both return 0 and whose a(SpiceException)
 * ignores the exception.
 */
public abstract class RestRequest<T> extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<T> {

    private String url;

    public RestRequest(String url, Class<T> clazz) {
        super(clazz);
        this.url = url;

        // A retry count of 0 with no delay means a failed load is reported once and not repeated;
        // retry ignores the exception it is given.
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

    protected String getUrl() {
        return url;
    }

    protected RestTemplate createRestTemplate() {
        // The base template supplies the converters, interceptors and error handler that are
        // copied onto the new template.
        RestTemplate restTemplate = super.getRestTemplate();
        final RestTemplate newRestTemplate = new RestTemplate(new ClientHttpRequestFactory() {
            @Override
            public ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod method) throws IOException {
                // Creation is delegated to the base template's factory, so this factory only
                // changes headers.
                ClientHttpRequest request = getRestTemplate().getRequestFactory().createRequest(uri, method);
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
                org.springframework.http.HttpHeaders headers = request.getHeaders();

                // For a default locale of English this gives "en;q=1".
                headers.setAcceptLanguage(Locale.getDefault().getLanguage() +";q=1");
                headers.setAcceptEncoding(org.springframework.http.ContentCodingType.GZIP);
                headers.setContentType(new org.springframework.http.MediaType("application", "json"));
                // Each of these two headers is added only when its value exists, so a missing API
                // key or a signed-out session sends neither header.
                if (AppConfig.getInstance().getApiKey() != null) {
                    headers.set("Melnevex-TK-Rest-API-Key", AppConfig.getInstance().getApiKey());
                }
                if (AuthManager.getInstance().getSession().getToken() != null) {
                    // For an access token abc the header reads Token token="abc".
                    headers.set("Authorization", "Token token=\"" + AuthManager.getInstance().getSession().getToken().getAccessToken() + "\"");
                }

                return request;
            }
        });
        // The three converters are appended to the base template's own list, which the new
        // template then uses. They come after any converters already in the list, and RestTemplate
        // tries converters in list order.
        List messageConverters = restTemplate.getMessageConverters();
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());
        messageConverters.add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        newRestTemplate.setMessageConverters(restTemplate.getMessageConverters());
        newRestTemplate.setInterceptors(restTemplate.getInterceptors());
        newRestTemplate.setErrorHandler(restTemplate.getErrorHandler());
        return newRestTemplate;
    }

    /**
     * Sets the same API-key and token headers as the request factory, for headers that a subclass
     * builds by hand.
     */
    protected void addAuthHeaders(org.springframework.http.HttpHeaders headers) {
        if (AppConfig.getInstance().getApiKey() != null) {
            headers.set("Melnevex-TK-Rest-API-Key", AppConfig.getInstance().getApiKey());
        }
        if (AuthManager.getInstance().getSession().getToken() != null) {
            headers.set("Authorization", "Token token=\"" + AuthManager.getInstance().getSession().getToken().getAccessToken() + "\"");
        }
    }

    public T getResult() {
        return null;
    }
}
