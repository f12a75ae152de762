/*
 * GETs the profile through getCustomHeaderRest() and maps it to AccountLoginResponse. The app code
 * goes to the super constructor, and the token is set right after it.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the account profile with the user's access token.
 */
public class ProfileFetchRequest extends BaseRestService<AccountLoginResponse> {

    public ProfileFetchRequest(String url, String token, String appCode) {
        super(url, AccountLoginResponse.class, appCode);
        setAuthorzieToken(token);
    }

    @Override
    public AccountLoginResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AccountLoginResponse.class);
    }
}
