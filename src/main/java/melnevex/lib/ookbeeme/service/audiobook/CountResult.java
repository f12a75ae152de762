/*
 * Holds a count bound to the JSON key count by its field name; it stays 0 when the key is missing.
 */
package melnevex.lib.ookbeeme.service.audiobook;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class CountResult {
	@org.codehaus.jackson.annotate.JsonProperty
	private int count = 0;

	public int getCount() {
		return count;
	}
}
