/*
 * POSTs through getAuthorRest() for the given ApiClient and returns the server's ApiResult.
 */
package melnevex.lib.ookbeeme.service.request.offer;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

/**
 * Starts the user's trial.
 */
public class TrialStartRequest extends AuthorizedRequest<ApiResult> {

    public TrialStartRequest(String url, ApiClient author) {
        super(ApiResult.class, url, author);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // The map stays empty, so the POST carries an empty object as its body. All input is in
        // the URL and the client.
        Map<String, Object> data = new HashMap<String, Object>();
        return getAuthorRest().postForObject(getUrl(), data, ApiResult.class);
    }
}
