/*
 * Jackson model for a single assetUrl string; unknown keys are ignored and there is no setter.
 */
package melnevex.lib.ookbeeme.service.asset;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class  AssetUrl {
    @JsonProperty("assetUrl")
    private String assetUrl;

    public String getAssetUrl() {
        return assetUrl;
    }

}
