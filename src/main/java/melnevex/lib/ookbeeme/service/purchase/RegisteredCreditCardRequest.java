/*
 * Loader for a user's registered card. fetchCreditCardResult, called from loadDataFromNetwork,
 * GETs a URL such as the one built by PurchaseApi.registeredCreditCardUrl and decodes a
 * CreditCardResultResponse.
 */
package melnevex.lib.ookbeeme.service.purchase;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class RegisteredCreditCardRequest extends NetworkDataLoader {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return this.fetchCreditCardResult();
	}
	
	public RegisteredCreditCardRequest(String url) {
		super(url, CreditCardResultResponse.class);
	}

  	public CreditCardResultResponse fetchCreditCardResult() throws Exception {
   		CreditCardResultResponse result = getCustomHeaderRest().getForObject(getUrl(), CreditCardResultResponse.class, new Object[0]);
    	return result;
	}
}
