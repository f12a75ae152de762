package melnevex.lib.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.io.Serializable;

/**
 * Reply of a user name and password sign-in: whether it succeeded, the message to show otherwise
 * and whether the user is a test user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenUserInfo implements Serializable {

    @JsonProperty("IsSuccess")
    private boolean success;
    @JsonProperty("Message")
    private String message;
    @JsonProperty("IsUserTest")
    private boolean userTest;

    public boolean IsSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isUserTest() {
        return userTest;
    }
}
