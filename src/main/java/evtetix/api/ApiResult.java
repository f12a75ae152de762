/*
 * Outcome payload for calls that report a success flag, a message and a saved flag, filled either
 * by Jackson or from a JSONObject.
 */
package evtetix.api;

import org.json.JSONObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResult {

    @JsonProperty("isSuccess")
    private boolean success;

    @JsonProperty("message")
    private String message;

    @JsonProperty("isSaved")
    private boolean saved;

    public ApiResult() {
    }

    public ApiResult(JSONObject data) {
        this.success = data.optBoolean("isSuccess", false);
        // A missing message stays null until getMessage replaces it.
        this.message = data.optString("message", null);
        this.saved = data.optBoolean("isSaved", false);
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean isSaved() {
        return saved;
    }

    public String getMessage() {
        // Substitutes and stores "Unknown error", so callers never get a null message.
        if (message == null) message = "Unknown error";
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
