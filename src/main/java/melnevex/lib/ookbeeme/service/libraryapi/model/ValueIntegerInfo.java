/*
 * Read-only wrapper for one int under the key value, which only Jackson sets and which stays 0
 * when the key is absent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueIntegerInfo {
	@JsonProperty("value")
	private int value;

	public int getValue() {
		return this.value;
	}
}
