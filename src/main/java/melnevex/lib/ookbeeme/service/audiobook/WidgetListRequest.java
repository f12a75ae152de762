/*
 * Network loader that fetches a WidgetInfoList by HTTP GET from the URL given at construction;
 * loadDataFromNetwork delegates to fetchWidgets, which uses the inherited RestTemplate.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class WidgetListRequest extends NetworkDataLoader {
	public WidgetListRequest(String url) {
		super(url, WidgetInfoList.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {

		return fetchWidgets();
	}

	public WidgetInfoList fetchWidgets() throws Exception
	{
		WidgetInfoList widgetList =  getRestTemplate().getForObject(getUrl(), WidgetInfoList.class);
		
		return widgetList;
	}
}
