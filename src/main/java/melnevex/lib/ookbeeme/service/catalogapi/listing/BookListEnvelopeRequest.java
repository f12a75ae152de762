/*
 * Issues a GET to the given URL, used as it stands with no token added by this class, and returns
 * the reply decoded as a BookListEnvelope, for both listing and search pages.
 */
package melnevex.lib.ookbeeme.service.catalogapi.listing;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.model.BookListEnvelope;

/**
 * Loads a page of book metadata or search results.
 */
public class BookListEnvelopeRequest extends NetworkDataLoader<BookListEnvelope> {

    public BookListEnvelopeRequest(String url) {
        super(url, BookListEnvelope.class);
    }

    @Override
    public BookListEnvelope loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BookListEnvelope.class);
    }
}
