/*
 * Payload of the registered-card lookup: a result code and a message next to a nested
 * CreditCardInfo. Jackson builds the card from the "creditCard" object and leaves it null when
 * that key is absent.
 */
package melnevex.lib.ookbeeme.service.purchase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCardResult {
    @JsonProperty("resultCode")
	private String resultCode;
    @JsonProperty("message")
	private String message;
    @JsonProperty("creditCard")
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
