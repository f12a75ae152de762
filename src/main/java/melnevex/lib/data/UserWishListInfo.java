package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a wish-list change: the server's message, "Success" when it worked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserWishListInfo implements Serializable {
    @JsonProperty("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
