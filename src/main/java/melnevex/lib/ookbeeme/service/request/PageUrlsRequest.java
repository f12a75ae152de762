package melnevex.lib.ookbeeme.service.request;

/**
 * Loads the download URLs of the pages or assets named in the URL.
 */
public class PageUrlsRequest extends AuthorizedRequest<FileInfoListResponse> {

    public PageUrlsRequest(String url, ApiClient author) {
        super(FileInfoListResponse.class, url, author);
    }

    @Override
    public FileInfoListResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), FileInfoListResponse.class);
    }
}
