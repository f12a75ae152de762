/*
 * Runs a catalog search for audio books: paging, query, countries and the mature flag all go to
 * CatalogSearchRequest, with AudioListWrapper given as the reply class.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.catalogapi.model.AudioListWrapper;

public class AudioSearchRequest extends CatalogSearchRequest {

    public AudioSearchRequest(String url, int start, int length, String query, String countries, boolean hideMature) {
        super(url, AudioListWrapper.class, start, length, query, countries, hideMature);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // Returns whatever the shared fetch yields, typed as Object.
        return fetch();
    }
}
