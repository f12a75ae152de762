/*
 * Calls delete on the authorized client for the request URL and reports true once it returns.
 * loadDataFromNetwork only forwards to sendLibraryCore.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class LibraryCoreRequest extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        Boolean b = sendLibraryCore();
        return b;
    }

    public LibraryCoreRequest(String url, ApiClient apiClient) {
        super(Boolean.class, url, apiClient);
    }

    public Boolean sendLibraryCore() throws Exception {
        // Any failure in this call propagates as an exception, so no false result is produced.
        getAuthorRest().delete(getUrl(), LibraryCore.class);
        return true;
    }
}
