package melnevex.lib.ookbeeme.service.purchase.charging;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Its four keys match the map OtpClaimTask builds: recipient, purchaseCode, transactionId and otp.
 */
@i_2(ignoreUnknown = true)
public class OtpClaimInfo {
    @m("recipient")
	private String recipient;
    @m("purchaseCode")
	private String purchaseCode;
    @m("transactionId")
	private String transactionId;
    @m("otp")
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
