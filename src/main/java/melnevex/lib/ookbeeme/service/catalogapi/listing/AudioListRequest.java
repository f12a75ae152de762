/*
 * Issues a GET to the given URL, used as it stands with no token added here, and returns the reply
 * decoded as an AudioListWrapper, the same reply class the audio search uses.
 */
package melnevex.lib.ookbeeme.service.catalogapi.listing;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.model.AudioListWrapper;

/**
 * Loads a page of audio book metadata.
 */
public class AudioListRequest extends NetworkDataLoader<AudioListWrapper> {

    public AudioListRequest(String url) {
        super(url, AudioListWrapper.class);
    }

    @Override
    public AudioListWrapper loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioListWrapper.class);
    }
}
