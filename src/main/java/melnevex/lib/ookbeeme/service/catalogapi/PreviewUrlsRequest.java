package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

import org.b.a.a.i_2;

/**
 * Loader for preview URLs. The URL arrives fully built, as from
 * CatalogRequestFactory.previewUrlsRequest.
 */
@i_2(ignoreUnknown = true)
public class PreviewUrlsRequest extends NetworkDataLoader {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadPreviewUrls();
    }

    public PreviewUrlsRequest(String url) {
        super(url, PreviewUrlsResponse.class);
    }

    /**
     * The result is typed as PreviewUrlsResponse, matching the class passed to super.
     */
    public PreviewUrlsResponse loadPreviewUrls() throws Exception {
        return this.getCustomHeaderRest().a(this.getUrl(), PreviewUrlsResponse.class);
    }
}
