/*
 * Fetches the library named by the URL with an authorised GET, using the caller's token and token
 * version 2, and returns it parsed as GetMagazineLibraryCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;

/**
 * Loads the items of the user's library named by the URL.
 */
public class GetMagazineLibraryJsonRequest extends BaseRestService<GetMagazineLibraryCore> {

    public GetMagazineLibraryJsonRequest(String url, String appId, String token) {
        super(url, GetMagazineLibraryCore.class, appId);
        // The caller supplies the token; nothing here reads the current account.
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public GetMagazineLibraryCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), GetMagazineLibraryCore.class);
    }
}
