package melnevex.libv3.servicev4.shop.search;

import java.net.URI;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;

/**
 * Runs a shop search URL built by ShopService, whose keyword is already encoded, so the URI is
 * passed as is. The access token, when there is one, goes with it.
 */
public class SearchShopRequest extends BaseRestService<SearchShopResult> {
    public SearchShopRequest(String url, String appcode, String accessToken) {
        super(url, SearchShopResult.class, appcode);
        if (accessToken != null) {
            setAuthorzieToken(accessToken);
            setTokenVersion(2);
        }
    }

    @Override
    public SearchShopResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(URI.create(getUrl()), SearchShopResult.class);
    }
}
