/*
 * Performs an authorized GET on the configured URL and maps the body to RedemptionCheckResponse.
 * The constructor registers the same class as the result type, and loadDataFromNetwork only
 * delegates.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class RedemptionCheckLoader extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadRedemptionCheck();
    }

    public RedemptionCheckLoader(String apiUrlSuffix, ApiClient apiClient) {
        super(RedemptionCheckResponse.class, apiUrlSuffix, apiClient);
    }

    public RedemptionCheckResponse loadRedemptionCheck() throws Exception {
        return getAuthorRest().getForObject(getUrl(), RedemptionCheckResponse.class);
    }

}
