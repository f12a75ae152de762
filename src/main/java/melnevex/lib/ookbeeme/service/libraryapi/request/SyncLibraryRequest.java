/*
 * Posts a list of library items under the key "Items" with the current user's token and returns
 * the server's boolean reply; InitSyncLibraryRequest reuses this for removed items.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

/**
 * Sends the library items to sync (SyncLibraryRequestIncludeAudioInfo, or the removed items for
 * InitSyncLibraryRequest).
 */
public class SyncLibraryRequest extends BaseRestService<ValueBooleanCore> {

    /**
     * Any element type is accepted; the elements are serialised as given.
     */
    private List<?> items;

    public SyncLibraryRequest(String url, String appId, List<?> items) {
        super(url, ValueBooleanCore.class, appId);
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
        this.items = items;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // For example, two removed items give the body {"Items": [item1, item2]}; a null list
        // still sends the key, with a null value.
        data.put("Items", items);
        return getCustomHeaderRest().postForObject(getUrl(), data, ValueBooleanCore.class);
    }
}
