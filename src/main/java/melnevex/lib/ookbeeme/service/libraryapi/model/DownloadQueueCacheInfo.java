package melnevex.lib.ookbeeme.service.libraryapi.model;

/**
 * A queued download as cached in shared preferences, one entry per issue.
 */
public class DownloadQueueCacheInfo {

	private String issueCode;

	private DownloadQueueStatus downloadQueueStatus = DownloadQueueStatus.None;

	public String getIssueCode() {
		return issueCode;
	}

	public DownloadQueueStatus getDownloadQueueStatus() {
		return downloadQueueStatus;
	}

	/**
	 * The preference key of the entry: its issue code, so an issue is cached once.
	 */
	public String getSharePreferencesKey() {
		return issueCode;
	}
}
