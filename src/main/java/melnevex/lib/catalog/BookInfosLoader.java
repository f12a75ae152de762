/*
 * Fetches details for a list of book codes: loadDataFromNetwork calls fetchBookInfos, which posts
 * the session token map and the codes to getUrl() and decodes the reply as BookInfosResponse.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.widget.api.AuthParams;

public class BookInfosLoader extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchBookInfos();
    }

    private static final String TOKEN_CONTEXT_KEY = "tokenContext";
    private static final String BOOK_CODES_KEY = "bookCodes";

    private List<String> bookCodes;
    private AuthParams session;

    public BookInfosLoader(String baseUrl, List<String> bookCodes, AuthParams authParams) {
        super(baseUrl, BookInfosResponse.class);

        this.bookCodes = bookCodes;
        this.session = authParams;
    }

    /**
     * Reads bookCodes and session only when called, so edits to the caller's list before then
     * reach the request; a null list or session throws NullPointerException before anything is
     * sent.
     */
    public BookInfosResponse fetchBookInfos() throws  Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT_KEY, session.toMap());
        data.put(BOOK_CODES_KEY, bookCodes.toArray(new String[bookCodes.size()]));

        return getCustomHeaderRest().postForObject(getUrl(),data, BookInfosResponse.class);
    }
}
