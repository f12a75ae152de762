/*
 * Outcome of an OTP request: a success flag read from the JSON "isSuccess" key, a message, and a
 * transactionId, which is the same key the claim requests send in their bodies.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtpRequestResult {
    @JsonProperty("transactionId")
	private String transactionId;
    @JsonProperty("isSuccess")
	private boolean success;
    @JsonProperty("message")
	private String message;
	
	public String getTransactionId() {
		return transactionId;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
