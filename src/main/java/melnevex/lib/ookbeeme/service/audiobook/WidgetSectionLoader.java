/*
 * Loads widget sections: loadDataFromNetwork calls fetchWidgetSection, which GETs the
 * constructor's URL and parses the body as WidgetSectionResponse, passing exceptions to the
 * caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class WidgetSectionLoader extends NetworkDataLoader {
	public WidgetSectionLoader(String url) {
		super(url, WidgetSectionResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchWidgetSection();
	}

	public WidgetSectionResponse fetchWidgetSection() throws Exception {
		return getRestTemplate().getForObject(getUrl(), WidgetSectionResponse.class, new Object[0]);
	}


}
