/*
 * Signs out by posting an empty body to its URL. The request carries only RestRequest's headers,
 * including the session token when one exists, and the reply maps to a LogoutResponse.
 */
package evtetix.api;

import evtetix.RestRequest;

public class SignOutRequest extends RestRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return signOut();
    }

    public SignOutRequest(String url) {
        super(url, LogoutResponse.class);
    }

    public LogoutResponse signOut() throws Exception {
        return createRestTemplate().postForObject(getUrl(), null, LogoutResponse.class, new Object[0]);
    }
}
