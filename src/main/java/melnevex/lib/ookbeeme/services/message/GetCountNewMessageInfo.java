package melnevex.lib.ookbeeme.services.message;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The number of messages newer than the last one read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCountNewMessageInfo {

	@JsonProperty("count")
	private int count;
}
