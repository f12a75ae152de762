package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads a catalog product; the URL ends with its type path, and the product code follows it.
 */
public class CatalogProductRequest extends NetworkDataLoader<CatalogProductResponse> {

    public CatalogProductRequest(String url, String productCode) {
        super(url + productCode, CatalogProductResponse.class);
    }

    @Override
    public CatalogProductResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CatalogProductResponse.class);
    }
}
