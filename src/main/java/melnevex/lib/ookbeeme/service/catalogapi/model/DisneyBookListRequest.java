/*
 * Loads a Disney book list from the given URL. loadDataFromNetwork issues a GET through
 * getCustomHeaderRest and decodes the body into DisneyBookListEnvelope, the type also passed to
 * the superclass.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class DisneyBookListRequest extends NetworkDataLoader {
	public DisneyBookListRequest(String url) {
		super(url, DisneyBookListEnvelope.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchDisneyBookList();
	}

	public DisneyBookListEnvelope fetchDisneyBookList() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), DisneyBookListEnvelope.class, new Object[] {});
	}
}
