/*
 * GET through getCustomHeaderRest that reads the body at its URL into a ValueResponse.
 * loadDataFromNetwork delegates to fetchValue.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class ValueRequest extends NetworkDataLoader {

	public ValueRequest(String url) {
		super(url, ValueResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchValue();
	}

	public ValueResponse fetchValue() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), ValueResponse.class, new Object[0]);
	}
}
