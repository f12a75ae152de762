/*
 * Issues a GET to the given URL, used as it stands, and returns the reply decoded as a
 * BookIssueResponse, whose payload is one CatalogItem.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads one catalog item by its product code.
 */
public class BookIssueRequest extends NetworkDataLoader<BookIssueResponse> {

    public BookIssueRequest(String url) {
        super(url, BookIssueResponse.class);
    }

    @Override
    public BookIssueResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BookIssueResponse.class);
    }
}
