/*
 * Fetches the trial status with an authorized GET and parses it into a TrialStatusResponse.
 * loadDataFromNetwork delegates to fetchTrialStatus.
 */
package melnevex.lib.ookbeeme.service.reward;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class TrialStatusRequest extends AuthorizedRequest<TrialStatusResponse> {

    public TrialStatusRequest(String url, ApiClient apiClient) {
        super(TrialStatusResponse.class, url, apiClient);
    }

    @Override
    public TrialStatusResponse loadDataFromNetwork() throws Exception {
        return fetchTrialStatus();
    }

    public TrialStatusResponse fetchTrialStatus() throws Exception {
        return getAuthorRest().getForObject(getUrl(), TrialStatusResponse.class);
    }
}
