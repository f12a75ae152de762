/*
 * Runs a paged search for book codes by category and keyword. It posts categoryCode, keyword,
 * start, length and the session token map as top-level keys, then decodes the reply as
 * MetaBookInfosResponse.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.widget.api.AuthParams;

public class MetaBookInfosLoader extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchMetaBookInfos();
    }

    private static final String TOKEN_CONTEXT_KEY = "tokenContext";

    private String categoryCode;
    private String keyword;
    private int start;
    private int length;
    private AuthParams session;

    public MetaBookInfosLoader(String baseUrl, String categoryCode, String keyword, int start, int length, AuthParams session) {
        super(baseUrl, MetaBookInfosResponse.class);

        // A null category becomes an empty string, so the request always carries a string there;
        // keyword gets no such default and may go out as null.
        if (categoryCode == null) {
            categoryCode = "";
        }

        this.categoryCode = categoryCode;
        this.keyword = keyword;
        this.start = start;
        this.length = length;
        this.session = session;
    }

    public MetaBookInfosResponse fetchMetaBookInfos() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("categoryCode", categoryCode);
        data.put("keyword", keyword);
        data.put("length", length);
        data.put("start", start);
        // The key is sent with a null value rather than left out, since HashMap accepts null
        // values.
        data.put("optionalParams", null);
        data.put(TOKEN_CONTEXT_KEY, session.toMap());

        return getCustomHeaderRest().postForObject(getUrl(), data, MetaBookInfosResponse.class);
    }
}
