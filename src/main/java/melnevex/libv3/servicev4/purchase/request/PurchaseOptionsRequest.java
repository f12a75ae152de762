package melnevex.libv3.servicev4.purchase.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;

/**
 * Reads the purchase options of one item for the user of the access token.
 */
public class PurchaseOptionsRequest extends BaseRestService<PurchaseOptionsCore> {
    public PurchaseOptionsRequest(String url, String appId, String accessToken) {
        super(url, PurchaseOptionsCore.class, appId);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public PurchaseOptionsCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PurchaseOptionsCore.class);
    }
}
