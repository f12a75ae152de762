/*
 * Fetches an item list with an authorized GET on the configured URL and returns it as
 * ItemListResponse. The constructor registers that same class as the result type, and
 * loadDataFromNetwork only delegates.
 */
package melnevex.lib.ookbeeme.service.account;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class ItemListLoader extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadItemList();
    }

    public ItemListLoader(String apiUrlSuffix, ApiClient apiClient) {
        super(ItemListResponse.class, apiUrlSuffix, apiClient);
    }

    public ItemListResponse loadItemList() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ItemListResponse.class);
    }

}
