package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.catalogapi.PromotionResponse;

/**
 * Loads a promotion: from the catalog as is, or from the user library signed with the user's token
 * and the app id.
 */
public class PromotionRequest extends BaseRestService<PromotionResponse> {

    public PromotionRequest(String url) {
        super(url, PromotionResponse.class, null);
    }

    public PromotionRequest(String url, String appId, String token) {
        super(url, PromotionResponse.class, appId);
        setAuthorzieToken(token);
    }

    @Override
    public PromotionResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), PromotionResponse.class);
    }
}
