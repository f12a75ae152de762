package melnevex.lib.ookbeeme.service.asset;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Holds only the asset URL; the field has no default, so it may be null.
 */
@i_2(ignoreUnknown = true)
public class  AssetUrl {
    @m("assetUrl")
    private String assetUrl;

    public String getAssetUrl() {
        return assetUrl;
    }

}
