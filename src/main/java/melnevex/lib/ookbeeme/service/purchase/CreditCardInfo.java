/*
 * Read-only holder for a card's details as returned in JSON. Jackson fills the private fields
 * through their @JsonProperty names, and callers can only read them back through the getters
 * because there are no setters.
 */
package melnevex.lib.ookbeeme.service.purchase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardInfo {
    @JsonProperty("tokenId")
	private String tokenId;
    @JsonProperty("cardType")
	private String cardType;
    @JsonProperty("cardHolderName")
	private String cardHolderName;
    @JsonProperty("cardNumber")
	private String cardNumber;
    @JsonProperty("cardAccountLast4Number")
	private String cardAccountLast4Number;
    /**
     * Expiry year and month arrive as strings, so any numeric comparison or date check needs
     * parsing by the caller.
     */
    @JsonProperty("cardExpiryYear")
	private String cardExpiryYear;
    @JsonProperty("cardExpiryMonth")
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
