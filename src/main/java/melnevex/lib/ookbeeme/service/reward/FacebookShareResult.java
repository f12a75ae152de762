/*
 * Holds the userMessage returned for a share; any other JSON properties are ignored during
 * parsing.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookShareResult {
    @JsonProperty("userMessage")
    private String userMessage;

    public String getUserMessage() {
        return userMessage;
    }
}
