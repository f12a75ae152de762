/*
 * Extends a borrow by posting an empty map to its URL and reading the reply as an
 * ExtendBorrowResponse.
 */
package evtetix.api;

import java.util.HashMap;
import java.util.Map;

import evtetix.RestRequest;

public class ExtendBorrowRequest extends RestRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return extendBorrow();
    }

    public ExtendBorrowRequest(String url) {
        super(url, ExtendBorrowResponse.class);
    }

    public ExtendBorrowResponse extendBorrow() throws Exception {
        // Left empty because the ticket number and item code already travel in the URL path.
        Map<String, Object> params = new HashMap<>();

        return createRestTemplate().postForObject(getUrl(), params, ExtendBorrowResponse.class);
    }
}
