/*
 * Wraps the GetMetaBookInfosResult array as MetaInfo entries; the list is null when that key is
 * absent.
 */
package melnevex.lib.catalog;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaBookInfosResponse {
    @JsonProperty("GetMetaBookInfosResult")
    private List<MetaInfo> metaBookInfos;

    public List<MetaInfo> getMetaBookInfos() {
        return metaBookInfos;
    }
}
