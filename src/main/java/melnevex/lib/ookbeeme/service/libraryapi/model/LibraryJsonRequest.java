/*
 * Issues a GET with the authorized REST client of the given ApiClient and decodes the reply as a
 * LibraryCore, whose payload is a ListGetMagazineLibrary of items.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

/**
 * Loads the user's library or one of its shelves.
 */
public class LibraryJsonRequest extends AuthorizedRequest<LibraryCore> {

    public LibraryJsonRequest(String url, ApiClient author) {
        super(LibraryCore.class, url, author);
    }

    @Override
    public LibraryCore loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), LibraryCore.class);
    }
}
