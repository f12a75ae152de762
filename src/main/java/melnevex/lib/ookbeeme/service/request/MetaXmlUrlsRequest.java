/*
 * A GET through getAuthorRest() whose URL alone names the book. AuthorizedRequest takes the
 * response class before the URL, unlike NetworkDataLoader.
 */
package melnevex.lib.ookbeeme.service.request;

/**
 * Loads the URLs of a book's XML metadata.
 */
public class MetaXmlUrlsRequest extends AuthorizedRequest<FileInfoListResponse> {

    public MetaXmlUrlsRequest(String url, ApiClient author) {
        super(FileInfoListResponse.class, url, author);
    }

    @Override
    public FileInfoListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), FileInfoListResponse.class);
    }
}
