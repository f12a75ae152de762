package melnevex.lib.ookbeeme.service.purchase.charging;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class OtpRequestResult {
    @m("transactionId")
	private String transactionId;
    /**
     * Annotated as "isSuccess" on the field success, and stays false unless it is set.
     */
    @m("isSuccess")
	private boolean success;
    @m("message")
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
