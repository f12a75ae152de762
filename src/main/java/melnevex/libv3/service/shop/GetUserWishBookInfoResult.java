package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of the books on the user's wish list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserWishBookInfoResult {
    @JsonProperty("result")
    private List<WidgetInfo> result;

    public List<WidgetInfo> getResult() {
        return result;
    }
}
