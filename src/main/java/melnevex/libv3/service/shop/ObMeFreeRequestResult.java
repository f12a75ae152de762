package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of the free-item check. The service answers only for an item that is free in the
 * given app; any other item fails the request, so callers act on success alone.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObMeFreeRequestResult {
    @JsonProperty("code")
    private String code;

    public String getCode() {
        return code;
    }
}
