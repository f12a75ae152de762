package melnevex.lib.v3.data.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The shop's share link of an item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemUrlResponse {
	@JsonProperty("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
