/*
 * Performs an authorized GET on the configured URL and maps the body to RedemptionStatusResponse.
 * The constructor registers the same class as the result type, and loadDataFromNetwork only
 * delegates.
 */
package melnevex.lib.ookbeeme.service.redemption;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class RedemptionStatusLoader extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadRedemptionStatus();
    }

    public RedemptionStatusLoader(String apiUrlSuffix, ApiClient apiClient) {
        super(RedemptionStatusResponse.class, apiUrlSuffix, apiClient);
    }

    public RedemptionStatusResponse loadRedemptionStatus() throws Exception {
        return getAuthorRest().getForObject(getUrl(), RedemptionStatusResponse.class);
    }

}
