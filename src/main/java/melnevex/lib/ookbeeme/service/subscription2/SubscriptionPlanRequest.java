/*
 * Fetches a SubscriptionPlanResponse from the request URL with the authorized client's
 * getForObject. loadDataFromNetwork delegates to fetchSubscriptionPlans, and the constructor
 * registers that response class as the result type.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class SubscriptionPlanRequest extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        SubscriptionPlanResponse response = fetchSubscriptionPlans();
        return response;
    }

    public SubscriptionPlanRequest(String url, ApiClient apiClient) {
        super(SubscriptionPlanResponse.class, url, apiClient);
    }

    public SubscriptionPlanResponse fetchSubscriptionPlans() throws Exception {
        return getAuthorRest().getForObject(getUrl(), SubscriptionPlanResponse.class);
    }
}
