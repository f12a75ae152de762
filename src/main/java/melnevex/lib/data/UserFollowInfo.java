package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a follow or unfollow: the server's message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFollowInfo implements Serializable {
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
