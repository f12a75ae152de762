/*
 * Fields of a chat entry read by Jackson: the writer's user id, the message text and the quoteId
 * string, which is null when the JSON has no such key. Unknown keys are skipped.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One chat message about an item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemChatInfo implements Serializable {
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("body")
    private String body;
    @JsonProperty("quoteId")
    private String quoteId;

    public String getUserId() {
        return userId;
    }

    public String getBody() {
        return body;
    }

    public String getQuoteId() {
        return quoteId;
    }
}
