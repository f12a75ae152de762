/*
 * Loader that POSTs a null body to the OTP request URL through the custom-header template, so
 * every input travels in the path, and decodes an OtpRequestResponse.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class OtpRequestTask extends NetworkDataLoader {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return this.fetchOtpRequest();
	}
	
	public OtpRequestTask(String url) {
		super(url, OtpRequestResponse.class);
	}

  	public OtpRequestResponse fetchOtpRequest() throws Exception {
  	    OtpRequestResponse result = getCustomHeaderRest().postForObject(getUrl(), null, OtpRequestResponse.class, new Object[0]);
    	return result;
	}
}
