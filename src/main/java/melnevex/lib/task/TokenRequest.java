package melnevex.lib.task;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Outcome of a shop purchase: whether it went through, and the server's message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRequest {

    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
