/*
 * Outcome of an OTP claim. success comes from the JSON "isSuccess" key, and message has only a
 * getter. setSuccess lets callers overwrite the flag after decoding.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimResult {
    @JsonProperty("isSuccess")
	private boolean success;
    @JsonProperty("message")
	private String message;
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

}
