/*
 * Runs a paged magazine search by category and keyword, but unlike MetaBookInfosLoader, only
 * categoryCode and the token map go as top-level keys, while start, keyword and length travel
 * inside an optionalParams array. The reply decodes as MetaMagazineInfosResponse.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.widget.api.AuthParams;

public class MetaMagazineInfosLoader extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchMetaMagazineInfos();
    }

    private static final String TOKEN_CONTEXT_KEY = "tokenContext";

    private String categoryCode;
    private String keyword;
    private int start;
    private int length;
    private AuthParams session;

    public MetaMagazineInfosLoader(String baseUrl, String categoryCode, String keyword, int start, int length, AuthParams session) {
        super(baseUrl, MetaMagazineInfosResponse.class);

        // A null category becomes an empty string, as in MetaBookInfosLoader, while keyword may
        // still be null.
        if (categoryCode == null) {
            categoryCode = "";
        }

        this.categoryCode = categoryCode;
        this.keyword = keyword;
        this.start = start;
        this.length = length;
        this.session = session;
    }

    public MetaMagazineInfosResponse fetchMetaMagazineInfos() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // Optional parameters are sent as a list of Key/Value pairs
        Map<String, Object> startData = new HashMap<String, Object>();
        startData.put("Key", "start");
        startData.put("Value", start);
        Map<String, Object> keywordData = new HashMap<String, Object>();
        keywordData.put("Key", "keyword");
        keywordData.put("Value", keyword);
        Map<String, Object> lengthData = new HashMap<String, Object>();
        lengthData.put("Key", "length");
        lengthData.put("Value", length);
        // The array order is fixed as start, keyword, length, though key order inside each HashMap
        // isn't. For start 0, keyword null and length 20, optionalParams is [{Key: start, Value:
        // 0}, {Key: keyword, Value: null}, {Key: length, Value: 20}].
        Object[] optionalParams = { startData, keywordData, lengthData };

        data.put("categoryCode", categoryCode);
        data.put("optionalParams", optionalParams);
        data.put(TOKEN_CONTEXT_KEY, session.toMap());

        return getCustomHeaderRest().postForObject(getUrl(),data, MetaMagazineInfosResponse.class);
    }
}
