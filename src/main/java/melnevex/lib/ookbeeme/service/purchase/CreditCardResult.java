package melnevex.lib.ookbeeme.service.purchase;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * resultCode is a String, so compare it with equals. creditCard may be null.
 */
@i_2(ignoreUnknown = true)
public class CreditCardResult {
    @m("resultCode")
	private String resultCode;
    @m("message")
	private String message;
    @m("creditCard")
	private CreditCardInfo creditCard;
	
	public String getResultCode() {
		return resultCode;
	}
	
	public String getMessage() {
		return message;
	}

	public CreditCardInfo getCreditCard() {
		return creditCard;
	}
}
