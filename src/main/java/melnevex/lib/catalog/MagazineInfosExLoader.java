/*
 * Fetches magazine records for a list of codes: loadDataFromNetwork calls fetchMagazines, which
 * posts the session token map under tokenContext and the codes under magazineCodes to getUrl(),
 * then decodes the reply as MagazineInfosExResponse.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.widget.api.AuthParams;

public class MagazineInfosExLoader extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchMagazines();
    }

    private static final String TOKEN_CONTEXT_KEY = "tokenContext";
    private static final String MAGAZINE_CODES_KEY = "magazineCodes";

    private List<String> magazineCodes;
    private AuthParams session;

    public MagazineInfosExLoader(String baseUrl, List<String> magazineCodes, AuthParams authParams) {
        super(baseUrl, MagazineInfosExResponse.class);

        this.magazineCodes = magazineCodes;
        this.session = authParams;
    }

    /**
     * Copies the codes into a String array when called, so an empty list sends an empty array; a
     * null list or session fails here with NullPointerException.
     */
    public MagazineInfosExResponse fetchMagazines() throws  Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(TOKEN_CONTEXT_KEY, session.toMap());
        data.put(MAGAZINE_CODES_KEY, magazineCodes.toArray(new String[magazineCodes.size()]));

        return getCustomHeaderRest().postForObject(getUrl(), data, MagazineInfosExResponse.class);
    }
}
