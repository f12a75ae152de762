/*
 * Fetches a nonce with a GET on its URL and maps the reply to a NonceResponse, using headers set
 * by RestRequest.
 */
package evtetix.api;

import evtetix.RestRequest;

public class FetchNonceRequest extends RestRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchNonce();
    }

    public FetchNonceRequest(String url) {
        super(url, NonceResponse.class);
    }

    public NonceResponse fetchNonce() throws Exception {
        return createRestTemplate().getForObject(
            getUrl(),
            NonceResponse.class
        );
    }

}
