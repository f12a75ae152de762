/*
 * Jackson model for a redemption outcome: a user message, a day count and a success flag read from
 * the JSON key isSuccess. Only dayCount and success have setters; userMessage has none.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemOutcome {

    @JsonProperty("userMessage")
    private String userMessage;

    @JsonProperty("dayCount")
    private int dayCount;

    @JsonProperty("isSuccess")
    private boolean success;

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
