/*
 * Loader that GETs an OTP request URL through getRestTemplate, rather than the custom-header
 * template that OtpRequestTask and TransRequestTask use, and decodes an OtpRequestResponse.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class DirectOtpRequestTask extends NetworkDataLoader {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return this.fetchOtpRequest();
	}
	
	public DirectOtpRequestTask(String url) {
		super(url, OtpRequestResponse.class);
	}

  	public OtpRequestResponse fetchOtpRequest() throws Exception {
   		OtpRequestResponse result = getRestTemplate().getForObject(getUrl(), OtpRequestResponse.class, new Object[0]);
    	return result;
	}
}
