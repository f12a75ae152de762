/*
 * A body-less GET through getAuthorRest() with the given ApiClient, answered as
 * PaidStatusResponse. Any failure is thrown out of loadDataFromNetwork.
 */
package melnevex.lib.ookbeeme.service.request;

/**
 * Asks whether the user has paid.
 */
public class PaidStatusRequest extends AuthorizedRequest<PaidStatusResponse> {

    public PaidStatusRequest(String url, ApiClient author) {
        super(PaidStatusResponse.class, url, author);
    }

    @Override
    public PaidStatusResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), PaidStatusResponse.class);
    }
}
