/*
 * Performs an authorized GET on the configured URL and maps the body to ResultListDataResponse.
 * The same class is given to the base constructor as the result type, and loadDataFromNetwork only
 * delegates.
 */
package melnevex.lib.ookbeeme.service.collection;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class ResultListDataLoader extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadResultListData();
    }

    public ResultListDataLoader(String apiUrlSuffix, ApiClient apiClient) {
        super(ResultListDataResponse.class, apiUrlSuffix, apiClient);
    }

    public ResultListDataResponse loadResultListData() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ResultListDataResponse.class);
    }

}
