/*
 * Wraps the "result" array, each element read as a MagazineInfo; the list is null when the key is
 * absent.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Magazine infos for the asked codes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineRequestResult {
    @JsonProperty("result")
    private List<MagazineInfo> result;

    public List<MagazineInfo> getResult() {
        return result;
    }
}
