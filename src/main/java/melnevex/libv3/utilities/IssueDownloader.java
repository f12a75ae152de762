/*
 * Fills in the download step of BaseIssueDownloader. It builds an IssueTask with the API client
 * token and queues it in DownloadManager with PDF as the format. Its DownloadStyle listener reacts
 * only to a format selection, storing that format in LibraryManager and refreshing the shop tab
 * fragments; its other callbacks do nothing.
 */
package melnevex.libv3.utilities;

import android.app.Activity;

import java.util.Date;

import melnevex.lib.DownloadManager;
import melnevex.lib.DownloadTask;
import melnevex.lib.IssueTask;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.ui.download.model.IssueInfo;
import melnevex.lib.v3.preferences.BaseIssueDownloader;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;

public class IssueDownloader extends BaseIssueDownloader {

    /**
     * One listener shared by every task this downloader starts.
     */
    private DownloadStyle downloadListener = new DownloadStyle() {

        @Override
        public void onFormatSelected(DownloadState state, ActiveFormat selectedFormat) {
            // Clears LibraryManager's refreshing flag and then stores the chosen format under the
            // issue code.
            LibraryManager.getInstance().setRefreshing(false);
            LibraryManager.getInstance().updateFormat(state.getIssueCode(), selectedFormat, true);
            // The null check skips the tab refresh when no ShopStateHolder instance exists.
            if (ShopStateHolder.getInstance() != null) {
                ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, false);
            }
        }

        @Override
        public void onPopupProcess(boolean popupProcess) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onStarted() {
        }

    };


    @Override
    protected void startDownload(IssueInfo issueInfo, boolean isRead) {
        DownloadTask task;
        // context comes from the base class; casting it to Activity picks the IssueTask
        // constructor that takes an Activity.
        if (context instanceof Activity) {
            task = new IssueTask(ApiFactory.getInstance().getClient().getToken(), (Activity) context, issueInfo, downloadListener, true);
        } else {
            task = new IssueTask(ApiFactory.getInstance().getClient().getToken(), context, issueInfo, downloadListener, true);
        }
        // The queued item always uses PDF here; the listener's format selection only affects
        // LibraryManager.
        ActiveFormat selectedFormat = ActiveFormat.PDF;
        DownloadManager.getInstance().enqueue(new DownloadItem(task.getIssue().getIssueCode(), issueInfo.getContentType(), task, selectedFormat), false);
    }

    /**
     * The date comes straight from issueInfo.
     */
    @Override
    protected Date getAddedToLibraryDate(IssueInfo issueInfo) {
        return issueInfo.getIssueAddedToLibraryDate();
    }
}
