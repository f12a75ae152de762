/*
 * Result of marking a message as read: a success flag and a server message. Jackson fills it from
 * "isSuccess" and "userMessage", or it is filled from an org.json object.
 */
package melnevex.lib.ookbeeme.services.message;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitMessageReadInfo {
	
	@JsonProperty(value = "isSuccess")
    private boolean isSuccess;
	
	@JsonProperty(value = "userMessage")
    private String userMessage;

    public SubmitMessageReadInfo() {

    }
    
    /**
     * Uses the opt accessors, so a missing isSuccess reads as false and a missing userMessage as
     * an empty string instead of throwing. A null setData throws.
     */
    public SubmitMessageReadInfo(JSONObject setData) {
    	this.isSuccess = setData.optBoolean("isSuccess");
    	this.userMessage = setData.optString("userMessage");
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
