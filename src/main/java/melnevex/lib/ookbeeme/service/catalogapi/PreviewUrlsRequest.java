/*
 * Fetches preview URLs: loadDataFromNetwork delegates to loadPreviewUrls, which issues one GET on
 * the constructor's URL with the custom-header client and binds the body to PreviewUrlsResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewUrlsRequest extends NetworkDataLoader {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadPreviewUrls();
    }

    public PreviewUrlsRequest(String url) {
        super(url, PreviewUrlsResponse.class);
    }

    public PreviewUrlsResponse loadPreviewUrls() throws Exception {
        return this.getCustomHeaderRest().getForObject(this.getUrl(), PreviewUrlsResponse.class);
    }
}
