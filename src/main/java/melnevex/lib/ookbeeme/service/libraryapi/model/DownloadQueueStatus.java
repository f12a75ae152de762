package melnevex.lib.ookbeeme.service.libraryapi.model;

/**
 * Where an item stands in the download queue; the value is what the database and caches store.
 */
public enum DownloadQueueStatus {
	None(0),
	Queue(1),
	Pause(2);

	private final int value;

	DownloadQueueStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
