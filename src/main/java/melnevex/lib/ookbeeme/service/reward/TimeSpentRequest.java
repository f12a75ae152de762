/*
 * Reports time spent, in whole seconds, as a single field in an authorized POST and returns the
 * parsed ApiResult.
 */
package melnevex.lib.ookbeeme.service.reward;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class TimeSpentRequest extends AuthorizedRequest<ApiResult> {

    private int timeSpentSeconds;

    public TimeSpentRequest(String url, ApiClient apiClient, int timeSpentSeconds) {
        super(ApiResult.class, url, apiClient);
        this.timeSpentSeconds = timeSpentSeconds;
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        return submitTimeSpent();
    }

    public ApiResult submitTimeSpent() throws Exception {
        Map<String,Object> data = new HashMap<>();
        // The int is autoboxed into the map and sent as given; zero and negative values are not
        // checked.
        data.put("timeSpentSeconds", timeSpentSeconds);
        return getAuthorRest().postForObject(getUrl(), data, ApiResult.class);
    }


}
