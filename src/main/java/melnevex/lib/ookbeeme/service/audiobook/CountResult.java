package melnevex.lib.ookbeeme.service.audiobook;

@com.c.a.a.o(b = true)
public class CountResult {
	/**
	 * Starts at 0 and has no setter here, so callers see 0 unless something fills it.
	 */
	@com.c.a.a.s
	private int count = 0;

	public int getCount() {
		return count;
	}
}
