package library.book;

import java.util.HashMap;
import java.util.Map;

import evtetix.RestRequest;

/**
 * Returns a borrowed book. Like the extend request, ticket, app code and item code all travel in
 * the URL path, so the posted map stays empty.
 */
public class AccessTokenResponse extends RestRequest<ReturnBookResponse> {

    public AccessTokenResponse(String url) {
        super(url, ReturnBookResponse.class);
    }

    @Override
    public ReturnBookResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> params = new HashMap<>();
        return createRestTemplate().postForObject(getUrl(), params, ReturnBookResponse.class);
    }
}
