/*
 * Posts the local shelf changes under the key Items, with the token and token version 2 set in the
 * constructor, and decodes the reply as a CollectionLibraryCore. The send and the read back happen
 * in a single call, so one load both pushes the changes and returns the user's shelves.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

/**
 * Sends the shelf changes and gets the user's shelves back.
 */
public class CollectionLibrarySyncRequest extends BaseRestService<CollectionLibraryCore> {

    /**
     * Kept by reference: the list as it stands when the load runs is what gets sent.
     */
    private List<UserMatchingLibraryInfo> items;

    public CollectionLibrarySyncRequest(String url, String appId, String token, List<UserMatchingLibraryInfo> items) {
        super(url, CollectionLibraryCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.items = items;
    }

    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // Sent as an object holding the list under Items, the same body shape the rename request
        // uses.
        data.put("Items", items);
        return getCustomHeaderRest().postForObject(getUrl(), data, CollectionLibraryCore.class);
    }
}
