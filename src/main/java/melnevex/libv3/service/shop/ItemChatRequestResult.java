package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of the chat messages of an item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemChatRequestResult {
    @JsonProperty("result")
    private List<ItemChatInfo> result;

    public List<ItemChatInfo> getResult() {
        return result;
    }
}
