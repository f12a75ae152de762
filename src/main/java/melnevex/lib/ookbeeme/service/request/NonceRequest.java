/*
 * Sends a plain GET through getCustomHeaderRest() and maps the reply to NonceResponse. Unlike the
 * signed requests, it takes no token or client, only the URL.
 */
package melnevex.lib.ookbeeme.service.request;

import evtetix.api.NonceResponse;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Fetches the next nonce.
 */
public class NonceRequest extends NetworkDataLoader<NonceResponse> {

    public NonceRequest(String url) {
        super(url, NonceResponse.class);
    }

    @Override
    public NonceResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), NonceResponse.class);
    }
}
