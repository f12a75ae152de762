/*
 * Issues a GET to the given URL, used as it stands with no token added here, and returns the reply
 * decoded as a CrossSaleResponse2.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads the cross-sale info of a product.
 */
public class CrossSaleRequest extends NetworkDataLoader<CrossSaleResponse2> {

    public CrossSaleRequest(String url) {
        super(url, CrossSaleResponse2.class);
    }

    @Override
    public CrossSaleResponse2 loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CrossSaleResponse2.class);
    }
}
