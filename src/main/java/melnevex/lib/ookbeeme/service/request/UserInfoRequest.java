/*
 * A body-less GET through getAuthorRest() for the given ApiClient, mapped to UserInfoResponse.
 * Errors propagate out of loadDataFromNetwork.
 */
package melnevex.lib.ookbeeme.service.request;

/**
 * Loads the user's info.
 */
public class UserInfoRequest extends AuthorizedRequest<UserInfoResponse> {

    public UserInfoRequest(String url, ApiClient author) {
        super(UserInfoResponse.class, url, author);
    }

    @Override
    public UserInfoResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), UserInfoResponse.class);
    }
}
