/*
 * Issues a GET to the given URL, used as it stands with no token added by this class, and returns
 * the whole reply decoded as a single MagazineListEnvelope object.
 */
package melnevex.lib.ookbeeme.service.catalogapi.listing;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.model.MagazineListEnvelope;

/**
 * Loads the magazine metadata.
 */
public class MagazineListEnvelopeRequest extends NetworkDataLoader<MagazineListEnvelope> {

    public MagazineListEnvelopeRequest(String url) {
        super(url, MagazineListEnvelope.class);
    }

    @Override
    public MagazineListEnvelope loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), MagazineListEnvelope.class);
    }
}
