/*
 * GET through getCustomHeaderRest that reads the body at its URL into a CustomHeaderResponse.
 * loadDataFromNetwork delegates to fetchCustomHeader.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class CustomHeaderRequest extends NetworkDataLoader {

	public CustomHeaderRequest(String url) {
		super(url, CustomHeaderResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCustomHeader();
	}

	public CustomHeaderResponse fetchCustomHeader() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), CustomHeaderResponse.class, new Object[0]);
	}
}
