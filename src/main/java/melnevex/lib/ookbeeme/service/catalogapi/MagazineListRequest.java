package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads the magazine groups of a list; hasAsset asks for their assets too.
 */
public class MagazineListRequest extends NetworkDataLoader<CatalogGroupsResponse> {

    public MagazineListRequest(String url, boolean hasAsset) {
        super(url + "?hasAsset=" + hasAsset, CatalogGroupsResponse.class);
    }

    @Override
    public CatalogGroupsResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CatalogGroupsResponse.class);
    }
}
