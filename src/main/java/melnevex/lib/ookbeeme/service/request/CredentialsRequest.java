/*
 * Fetches the account's credentials with a GET that carries the caller's token and no app id, and
 * returns them as CredentialsResponse.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the account's sign-in credentials.
 */
public class CredentialsRequest extends BaseRestService<CredentialsResponse> {

    public CredentialsRequest(String url, String token) {
        super(url, CredentialsResponse.class, null);
        // No token version is set here, unlike the library requests.
        setAuthorzieToken(token);
    }

    @Override
    public CredentialsResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CredentialsResponse.class);
    }
}
