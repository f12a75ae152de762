/*
 * Wraps the GetMetaMagazineInfosResult array as MetaInfo entries, the same shape
 * MetaBookInfosResponse uses; the list is null if that key is absent.
 */
package melnevex.lib.catalog;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaMagazineInfosResponse {
    @JsonProperty("GetMetaMagazineInfosResult")
    private List<MetaInfo> metaMagazineInfos;

    public List<MetaInfo> getMetaMagazineInfos() {
        return metaMagazineInfos;
    }
}
