/*
 * Wraps the single "result" object that holds the rating summary; result is null when the answer
 * lacks that key.
 */
package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Rating summary of an item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemRatingRequestResult {
    @JsonProperty("result")
    private ItemRatingInfo result;

    public ItemRatingInfo getResult() {
        return result;
    }
}
