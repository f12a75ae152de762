package melnevex.lib.ookbeeme.service.audiobook;

@org.b.a.a.i_2(ignoreUnknown=true)
public class AudioCatalogInfo {
	@org.b.a.a.m(value = "name")
	String name;
	
	@org.b.a.a.m(value = "title")	
	String title;
	
	@org.b.a.a.m(value = "widgetUrl")		
	String widgetUrl;
	
	/**
	 * An int, so it reads 0 when never set.
	 */
	@org.b.a.a.m(value = "defaultWidgetIndex")		
	int defaultWidgetIndex;

	@Override
	public String toString() {
		return "AudioCatalogAllListInfo [name=" + name + ", title=" + title + ", widgetUrl="
				+ widgetUrl + ", defaultWidgetIndex=" + defaultWidgetIndex + "]";
	}

	public String getName() {
		return name;
	}

	public int getDefaultWidgetIndex() {
		return defaultWidgetIndex;
	}

	public String getTitle() {
		return title;
	}

	public String getWidgetUrl() {
		return widgetUrl;
	}
	
}
