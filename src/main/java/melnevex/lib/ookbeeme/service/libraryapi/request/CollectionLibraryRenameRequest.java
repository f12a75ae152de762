/*
 * Posts the given shelf entries as JSON with the token and token version 2 set in the constructor,
 * and decodes the reply as a ValueBooleanCore. The list is wrapped in a map under the single key
 * Items, and nothing else goes into the body.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

/**
 * Sends renamed shelves.
 */
public class CollectionLibraryRenameRequest extends BaseRestService<ValueBooleanCore> {

    /**
     * Kept by reference: changes made to the list after construction but before the load runs are
     * what gets sent.
     */
    private List<UserMatchingLibraryInfo> items;

    public CollectionLibraryRenameRequest(String url, String appId, String token, List<UserMatchingLibraryInfo> items) {
        super(url, ValueBooleanCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.items = items;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // The key is Items with a capital I, so the body is an object holding the list, not the
        // bare list.
        data.put("Items", items);
        return getCustomHeaderRest().postForObject(getUrl(), data, ValueBooleanCore.class);
    }
}
