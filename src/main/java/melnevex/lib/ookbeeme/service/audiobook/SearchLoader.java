/*
 * Fetches audio book search results with a GET to a URL built by the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads audio book search results.
 */
public class SearchLoader extends NetworkDataLoader<AudioBookInfoList> {

    public SearchLoader(String url) {
        super(url, AudioBookInfoList.class);
    }

    @Override
    public AudioBookInfoList loadDataFromNetwork() throws Exception {
        // No token is set here, unlike the library requests in this package.
        return getCustomHeaderRest().getForObject(getUrl(), AudioBookInfoList.class);
    }
}
