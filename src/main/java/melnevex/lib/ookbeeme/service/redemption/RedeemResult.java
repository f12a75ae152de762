/*
 * Read-only Jackson model of a redemption reply, with a success flag from the isSuccess key, a
 * user message and a day count. It has getters but no setters.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemResult {

    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("userMessage")
    private String userMessage;

    @JsonProperty("dayCount")
    private int dayCount;

    public String getUserMessage() {
        return userMessage;
    }

    public boolean getSuccess() {
        return success;
    }


    public int getDayCount() {
        return dayCount;
    }
}
