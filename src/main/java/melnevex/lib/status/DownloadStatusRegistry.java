/*
 * Lazily creates one shared registry and maps the state of an item's download task to a status
 * line and a percent for the queue.
 */
package melnevex.lib.status;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.model.DownloadItem;

/**
 * Turns the state of a queued download into the status the queue shows.
 */
public class DownloadStatusRegistry {
    private static DownloadStatusRegistry instance;

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance.
     */
    public static synchronized DownloadStatusRegistry getInstance() {
        if (instance == null) {
            instance = new DownloadStatusRegistry();
        }
        return instance;
    }

    public DownloadStatusInfo getStatus(DownloadItem item) {
        BaseIssueTask task = item.getTask();
        // This is read before the switch, but only the states that show partial progress use it.
        // Loading cover, completed and the default state show a fixed 0 or 100.
        float progress = task.getDownloadState().getCurrentContentPercent();
        switch (task.getState()) {
            case LoadCover:
                return new DownloadStatusInfo("Loading cover", 0);
            case LoadInteractive:
                return new DownloadStatusInfo("Downloading" + task.getReaderInfo(), progress);
            case Paused:
                return new DownloadStatusInfo("Paused", progress);
            case Completed:
                return new DownloadStatusInfo("Completed", 100);
            case Failed:
                return new DownloadStatusInfo("Failed", progress);
            case Cancelled:
                return new DownloadStatusInfo("Cancelled", progress);
            default:
                return new DownloadStatusInfo("Waiting", 0);
        }
    }
}
