/*
 * Read-only mirror of an OTP claim body. Its four JSON keys match those OtpClaimTask puts in its
 * request map, and its fields are set only by Jackson.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtpClaimInfo {
    @JsonProperty("recipient")
	private String recipient;
    @JsonProperty("purchaseCode")
	private String purchaseCode;
    @JsonProperty("transactionId")
	private String transactionId;
    @JsonProperty("otp")
	private String otp;
	
	public String getRecipient() {
		return recipient;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}
	
	public String getTransactionId() {
		return transactionId;
	}

	public String getOtp() {
		return otp;
	}
}
