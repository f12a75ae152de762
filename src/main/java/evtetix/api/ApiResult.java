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

    public ApiResult() {
    }

    /**
     * A missing isSuccess reads as false. A missing message stays null until getMessage is called.
     */
    public ApiResult(JSONObject data) {
        this.success = data.optBoolean("isSuccess", false);
        this.message = data.optString("message", null);
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * A null message is replaced by "Unknown error" and kept.
     */
    public String getMessage() {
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
