package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a redemption: whether it worked and the message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemInfo implements Serializable {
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
