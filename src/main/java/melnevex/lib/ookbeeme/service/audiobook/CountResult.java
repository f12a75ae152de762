package melnevex.lib.ookbeeme.service.audiobook;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CountResult {
	/**
	 * Starts at 0 and has no setter here, so callers see 0 unless something fills it.
	 */
	@com.fasterxml.jackson.annotation.JsonProperty
	private int count = 0;

	public int getCount() {
		return count;
	}
}
