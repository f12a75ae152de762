/*
 * Jackson model that pairs a content id with its URL, taken from the contentId and contentUrl
 * keys. Absent keys leave nulls, and other keys are ignored.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentLink {

	@JsonProperty("contentId")
	private String contentId;

	@JsonProperty("contentUrl")
	private String contentUrl;

	public String getContentId() {
		return contentId;
	}

	public String getContentUrl() {
		return contentUrl;
	}

}
