/*
 * Wraps the JSON "result" array of promotion entries; Jackson fills the list in the order sent,
 * and it stays null when the key is absent.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of the promotions of a widget.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPromotionRequestResult {
    @JsonProperty("result")
    private List<GetPromotionInfo> result;

    public List<GetPromotionInfo> getResult() {
        return result;
    }
}
