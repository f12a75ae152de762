/*
 * Performs an authorized GET on the configured URL and maps the body to CorporateInfoResponse. The
 * constructor registers the same class as the result type, and loadDataFromNetwork only delegates.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class CorporateInfoLoader extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadCorporateInfo();
    }

    public CorporateInfoLoader(String apiUrlSuffix, ApiClient apiClient) {
        super(CorporateInfoResponse.class, apiUrlSuffix, apiClient);
    }

    public CorporateInfoResponse loadCorporateInfo() throws Exception {
        return getAuthorRest().getForObject(getUrl(), CorporateInfoResponse.class);
    }

}
