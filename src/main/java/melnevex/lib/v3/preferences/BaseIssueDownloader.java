package melnevex.lib.v3.preferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import melnevex.lib.model.DownloadItem;
import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.ui.download.model.IssueInfo;

/**
 * Picks and starts automatic downloads from library groups (group name to issue code to item).
 * In each group only the issue added to the library last counts, and only while its format is not
 * downloaded yet. How an issue is downloaded and dated is left to the subclass.
 */
public abstract class BaseIssueDownloader {
    protected Context context;

    protected abstract void startDownload(IssueInfo issueInfo, boolean isRead);

    protected abstract Date getAddedToLibraryDate(IssueInfo issueInfo);

    /**
     * The token is the signed-in user's; the subclass reads its own when it starts a download.
     */
    public List<DownloadItem> findAutoDownloads(Context context, Map<String, ? extends Map<String, ? extends DownloadItem>> groups, String token) {
        this.context = context;
        List<DownloadItem> result = new ArrayList<>();
        for (Map<String, ? extends DownloadItem> issues : groups.values()) {
            DownloadItem latest = null;
            Date latestDate = null;
            for (DownloadItem item : issues.values()) {
                if (item instanceof IssueInfo) {
                    Date added = getAddedToLibraryDate((IssueInfo) item);
                    if (latest == null || (added != null && (latestDate == null || added.after(latestDate)))) {
                        latest = item;
                        latestDate = added;
                    }
                }
            }
            if (latest != null && !PreferenceStore.isDownloadComplete(context, latest.getIssueCode(), latest.getFormat())) {
                result.add(latest);
            }
        }
        return result;
    }

    public void downloadAll(Context context, Map<String, ? extends Map<String, ? extends DownloadItem>> groups, String token) {
        for (DownloadItem item : findAutoDownloads(context, groups, token)) {
            startDownload((IssueInfo) item, false);
        }
    }
}
