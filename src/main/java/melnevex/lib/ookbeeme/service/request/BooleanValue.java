/*
 * Holds the boolean read from the JSON key "value". It stays false when that key is absent.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BooleanValue {
	@JsonProperty("value")
	private boolean value;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

}
