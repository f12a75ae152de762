/*
 * Holds the JSON count as an int; a reply without count leaves it at zero.
 */
package melnevex.lib.ookbeeme.services.message;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The number of unread messages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCountMessageInfo {

	@JsonProperty("count")
	private int count;
}
