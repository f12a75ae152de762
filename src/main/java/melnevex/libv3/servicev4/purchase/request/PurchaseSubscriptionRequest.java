/*
 * GET request that maps the answer at the given URL to PurchaseSubscriptionOptionsCore. The app id
 * goes to the base service, and the access token is sent with token version 2. Nothing is fetched
 * until loadDataFromNetwork runs.
 */
package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;

/**
 * Reads the subscription options of one magazine for the user of the access token.
 */
public class PurchaseSubscriptionRequest extends BaseRestService<PurchaseSubscriptionOptionsCore> {
    public PurchaseSubscriptionRequest(String url, String appId, String accessToken) {
        super(url, PurchaseSubscriptionOptionsCore.class, appId);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public PurchaseSubscriptionOptionsCore loadDataFromNetwork() throws Exception {
        // The URL goes in as a String, so RestTemplate treats any braces in it as template
        // variables.
        return getCustomHeaderRest().getForObject(getUrl(), PurchaseSubscriptionOptionsCore.class);
    }
}
