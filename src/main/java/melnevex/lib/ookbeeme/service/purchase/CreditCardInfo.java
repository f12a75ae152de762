package melnevex.lib.ookbeeme.service.purchase;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Fields stay null unless they are populated. Only getters are declared, and the expiry year and
 * month are kept as strings, not numbers.
 */
@i_2(ignoreUnknown = true)
public class CreditCardInfo {
    @m("tokenId")
	private String tokenId;
    @m("cardType")
	private String cardType;
    @m("cardHolderName")
	private String cardHolderName;
    @m("cardNumber")
	private String cardNumber;
    @m("cardAccountLast4Number")
	private String cardAccountLast4Number;
    @m("cardExpiryYear")
	private String cardExpiryYear;
    @m("cardExpiryMonth")
	private String cardExpiryMonth;
	
	public String getTokenId() {
		return tokenId;
	}
	
	public String getCardType() {
		return cardType;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardAccountLast4Number() {
		return cardAccountLast4Number;
	}

	public String getCardExpiryYear() {
		return cardExpiryYear;
	}

	public String getCardExpiryMonth() {
		return cardExpiryMonth;
	}
}
