/*
 * Fetches issue records for a list of issue codes, posting the session token map and the codes to
 * getUrl() and decoding the reply as MagazineIssueInfosResponse, whose entries are BookInfo2
 * objects.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.widget.api.AuthParams;

public class MagazineIssueInfosLoader extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchMagazineIssues();
    }

    private static final String TOKEN_CONTEXT_KEY = "tokenContext";
    private static final String MAGAZINE_ISSUE_CODES_KEY = "magazineIssueCodes";

    private List<String> magazineIssueCodes;
    private AuthParams session;

    /**
     * The magazineCodes parameter is stored as magazineIssueCodes and sent under the
     * magazineIssueCodes key, so the list reaches the server as issue codes.
     */
    public MagazineIssueInfosLoader(String baseUrl, List<String> magazineCodes, AuthParams authParams) {
        super(baseUrl, MagazineIssueInfosResponse.class);

        this.magazineIssueCodes = magazineCodes;
        this.session = authParams;
    }

    public MagazineIssueInfosResponse fetchMagazineIssues() throws  Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT_KEY, session.toMap());
        data.put(MAGAZINE_ISSUE_CODES_KEY, magazineIssueCodes.toArray(new String[magazineIssueCodes.size()]));

        return getCustomHeaderRest().postForObject(getUrl(), data, MagazineIssueInfosResponse.class);
    }
}
