package melnevex.lib.ookbeeme.service.request;

/**
 * Loads the page list of a book; the book id is part of the URL.
 */
public class PageListRequest extends AuthorizedRequest<PageListResponse> {

    public PageListRequest(String url, ApiClient author, String bookId) {
        super(PageListResponse.class, url, author);
    }

    @Override
    public PageListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), PageListResponse.class);
    }
}
