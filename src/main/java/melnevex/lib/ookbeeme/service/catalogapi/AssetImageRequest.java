/*
 * Issues a GET to the given URL, used as it stands with no token set by this class, and returns
 * the reply decoded as a BannerResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads an image asset of a catalog package.
 */
public class AssetImageRequest extends NetworkDataLoader<BannerResponse> {

    public AssetImageRequest(String url) {
        super(url, BannerResponse.class);
    }

    @Override
    public BannerResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BannerResponse.class);
    }
}
