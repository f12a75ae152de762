/*
 * Base for network loads that carry the account token. It holds an ApiClient, keeps its own copy
 * of the ETag settings, and builds a RestHttpWrapper whose request factory stamps auth, language,
 * content type and app headers onto each request it creates. Subclasses implement
 * loadDataFromNetwork by calling getAuthorRest and a GET or POST on the result. refreshAuthore
 * swaps in the session's current client, so headers built afterwards use the new token.
 */
package melnevex.lib.ookbeeme.service.request;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.ServiceLocator;

public abstract class AuthorizedRequest<T> extends NetworkDataLoader<T> {
    /**
     * The token is read from this field each time a request is created, not at construction, so a
     * later refreshAuthore affects the requests built after it.
     */
    private ApiClient _author;
    private boolean enableEtag;

    /**
     * This is kept locally because the header factory passes it to checkCanEnableEtag for every
     * request.
     */
    private String mKeyMapEtag;

    public AuthorizedRequest(Class<T> clazz,String url,ApiClient author) {
        super(url, clazz);
        _author = author;
    }

    /**
     * Requires an active session account. It replaces the stored client with that account's
     * current one.
     */
    public void refreshAuthore(){
        _author = ServiceLocator.getInstance().getSession().getAccount().getAuthor();
    }

    public ApiClient getAuthorInfo(){
        return _author;
    }


    @Override
    protected void setEnableEtag(boolean enableEtag) {
        this.enableEtag = enableEtag;
        super.setEnableEtag(enableEtag);
    }

    @Override
    protected void setKeyMapEtag(String keyMapEtag) {
        this.mKeyMapEtag = keyMapEtag;
        super.setKeyMapEtag(keyMapEtag);
    }


    // Requests sent through OkHttp carry the token as well
    @Override
    protected void addCustomHeaders(org.springframework.http.HttpHeaders headers) {
        super.addCustomHeaders(headers);
        // The header value has the form Token token="<token>", with the token wrapped in double
        // quotes.
        headers.set("Authorization", "Token token=\"" + _author.getToken() + "\"");
    }

    // Wraps the base template so every request carries the token and app headers
    protected RestHttpWrapper getAuthorRest() {
        // A new wrapper is built on every call. It reuses the base template's request factory,
        // converters, interceptors and error handler.
        final org.springframework.web.client.RestTemplate template = super.getRestTemplate();
        RestHttpWrapper rest = new RestHttpWrapper(new org.springframework.http.client.ClientHttpRequestFactory() {

            @Override
            public org.springframework.http.client.ClientHttpRequest createRequest(URI url, org.springframework.http.HttpMethod method)
                    throws IOException {
                org.springframework.http.client.ClientHttpRequest result = template.getRequestFactory().createRequest(url, method);
                // Each request the factory creates resets the loader's retry policy to zero
                // retries with no delay.
                setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
                    @Override
                    public void retry(com.octo.android.robospice.persistence.exception.SpiceException paramSpiceException) {
                    }

                    @Override
                    public int getRetryCount() {
                        return 0;
                    }

                    @Override
                    public long getDelayBeforeRetry() {
                        return 0;
                    }
                });

                org.springframework.http.HttpHeaders headers = result.getHeaders();
                // Only the language is sent, for example "en;q=1" for an English locale.
                headers.setAcceptLanguage(Locale.getDefault().getLanguage() + ";q=1");
                checkCanEnableEtag(headers, mKeyMapEtag);
                headers.setContentType(new org.springframework.http.MediaType("application", "json"));
                headers.set("Authorization", "Token token=\"" + _author.getToken() + "\"");
                // An empty Accept-Encoding asks the server for the identity encoding, so response
                // bodies come back uncompressed.
                headers.set("Accept-Encoding", "");
                addVersionApp(headers);
                return result;
            }
        });
        // The String and Gson converters are appended after the template's existing ones. Spring
        // tries converters in list order, so the earlier ones take precedence.
        List list = template.getMessageConverters();
        list.add(new org.springframework.http.converter.StringHttpMessageConverter());
        org.springframework.http.converter.json.GsonHttpMessageConverter converter = new org.springframework.http.converter.json.GsonHttpMessageConverter();
        list.add(converter);
        rest.setMessageConverters(template.getMessageConverters());
        rest.setInterceptors(template.getInterceptors());
        rest.setErrorHandler(template.getErrorHandler());

        return rest;
    }

}
