package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Settings of the page viewer for a book; enabled turns the viewer on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewerConfig {

	@JsonProperty("enabled")
	private boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}
}
