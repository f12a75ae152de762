package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

/**
 * Starts the library sync with the items the user removed.
 */
public class InitSyncLibraryRequest extends BaseRestService<ValueBooleanCore> {

    private List<RemovedItemInfo> items;

    public InitSyncLibraryRequest(String url, String appId, List<RemovedItemInfo> items) {
        super(url, ValueBooleanCore.class, appId);
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
        this.items = items;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("Items", items);
        return getCustomHeaderRest().postForObject(getUrl(), data, ValueBooleanCore.class);
    }
}
