/*
 * Fetches a book list envelope with a GET to the given URL through the custom-header rest
 * template.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.model.BookListEnvelope;

public class CatalogRequest extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCatalog();
    }

    public CatalogRequest(String baseUrl) {
        super(baseUrl, BookListEnvelope.class);
    }

    /**
     * The body is decoded as BookListEnvelope, matching the type passed to the superclass, and the
     * result goes back through loadDataFromNetwork.
     */
    public BookListEnvelope fetchCatalog() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BookListEnvelope.class);
    }
}
