/*
 * Fetches a PurchaseEligibilityResponse from the request URL with the authorized client's
 * getForObject. loadDataFromNetwork delegates to fetchPurchaseEligibility, and the constructor
 * names that response class as the superclass's result type.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class PurchaseEligibilityRequest extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        PurchaseEligibilityResponse response = fetchPurchaseEligibility();
        return response;
    }

    public PurchaseEligibilityRequest(String url, ApiClient apiClient) {
        super(PurchaseEligibilityResponse.class, url, apiClient);
    }

    public PurchaseEligibilityResponse fetchPurchaseEligibility() throws Exception {
        return getAuthorRest().getForObject(getUrl(), PurchaseEligibilityResponse.class);
    }
}
