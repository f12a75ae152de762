package evtetix.api;

import org.json.JSONObject;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class ApiResult {

    @m("isSuccess")
    private boolean success;

    @m("message")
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
