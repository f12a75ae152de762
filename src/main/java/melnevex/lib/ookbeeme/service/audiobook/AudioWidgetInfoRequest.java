/*
 * Fetches an item list with a plain GET to the given URL and hands it back through
 * loadDataFromNetwork.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class AudioWidgetInfoRequest extends NetworkDataLoader {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchWidgetInfo();
    }

    public AudioWidgetInfoRequest(String url) {
        super(url, ItemListResponse.class);
    }

    /**
     * Uses the default rest template, not the custom-header one, and decodes the body as
     * ItemListResponse, the same type given to the superclass.
     */
    public ItemListResponse fetchWidgetInfo() throws Exception {
        return getRestTemplate().getForObject(getUrl(), ItemListResponse.class);
    }
}
