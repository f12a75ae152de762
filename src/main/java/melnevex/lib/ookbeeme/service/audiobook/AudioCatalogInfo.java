/*
 * Holds one catalog entry parsed from JSON; with no setters, the parser fills the annotated fields
 * directly, a missing defaultWidgetIndex key leaves 0 and missing strings leave null.
 */
package melnevex.lib.ookbeeme.service.audiobook;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class AudioCatalogInfo {
	@org.codehaus.jackson.annotate.JsonProperty(value = "name")
	String name;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "title")
	String title;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "widgetUrl")
	String widgetUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value = "defaultWidgetIndex")
	int defaultWidgetIndex;

	/**
	 * Prints the four fields under the label AudioCatalogAllListInfo.
	 */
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
