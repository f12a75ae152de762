/*
 * Fetches a MagazineInfo2 for the request URL with the authorized client's getForObject.
 * loadDataFromNetwork delegates to fetchMagazineInfo, and the constructor gives MagazineInfo2 to
 * the superclass as the result type.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.catalog.MagazineInfo2;

public class MagazineInfoRequest extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        MagazineInfo2 magazineInfo = fetchMagazineInfo();
        return magazineInfo;
    }

    public MagazineInfoRequest(String url, ApiClient apiClient) {
        super(MagazineInfo2.class, url, apiClient);
    }

    public MagazineInfo2 fetchMagazineInfo() throws Exception {
        return getAuthorRest().getForObject(getUrl(), MagazineInfo2.class);
    }
}
