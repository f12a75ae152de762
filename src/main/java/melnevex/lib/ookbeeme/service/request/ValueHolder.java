/*
 * Holds the string under the JSON key "value". It is null when that key is absent, and other keys
 * are ignored.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueHolder {
	@JsonProperty("value")
	private String value;

	public String getValue() {
		return value;
	}
}
