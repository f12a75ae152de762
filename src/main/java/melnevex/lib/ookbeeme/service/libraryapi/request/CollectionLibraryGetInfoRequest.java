/*
 * Issues a GET with the given token at token version 2 and decodes the reply as a
 * CollectionLibraryCore, whose payload holds the shelf entries. The appId argument goes to the
 * same BaseRestService parameter that other requests fill with their app code.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;

/**
 * Loads the user's shelves.
 */
public class CollectionLibraryGetInfoRequest extends BaseRestService<CollectionLibraryCore> {

    public CollectionLibraryGetInfoRequest(String url, String appId, String token) {
        super(url, CollectionLibraryCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CollectionLibraryCore.class);
    }
}
