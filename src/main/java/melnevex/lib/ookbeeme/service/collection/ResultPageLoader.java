/*
 * Performs an authorized GET on the configured URL and maps the body to ResultPageResponse. The
 * same class is passed to the base constructor as the result type, and loadDataFromNetwork only
 * delegates.
 */
package melnevex.lib.ookbeeme.service.collection;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class ResultPageLoader extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadResultPage();
    }

    public ResultPageLoader(String apiUrlSuffix, ApiClient apiClient) {
        super(ResultPageResponse.class, apiUrlSuffix, apiClient);
    }

    public ResultPageResponse loadResultPage() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ResultPageResponse.class);
    }

}
