/*
 * Fetches a user profile with a GET. The user id sits in the URL path built by ApiEndpoints, and
 * the reply maps to a ProfileResponse.
 */
package evtetix.api;

import evtetix.RestRequest;

public class FetchProfileRequest extends RestRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchProfile();
    }

    public FetchProfileRequest(String url) {
        super(url, ProfileResponse.class);
    }

    public ProfileResponse fetchProfile() throws Exception {
        return createRestTemplate().getForObject(
                getUrl(),
                ProfileResponse.class
        );
    }
}
