/*
 * Issues a GET to the given URL, used as it stands with no token added by this class, and returns
 * the reply decoded as a WidgetItemListResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads the issues of a magazine as widget items.
 */
public class WidgetItemListRequest extends NetworkDataLoader<WidgetItemListResponse> {

    public WidgetItemListRequest(String url) {
        super(url, WidgetItemListResponse.class);
    }

    @Override
    public WidgetItemListResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), WidgetItemListResponse.class);
    }
}
