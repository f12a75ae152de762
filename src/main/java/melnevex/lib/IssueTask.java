package melnevex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.IssueInfo;

/**
 * Downloads an issue in the format it is set to read in. With no active format an EPUB-only issue
 * is loaded as EPUB and every other one as PDF. The chosen format is reported through
 * onFormatSelected before the download starts.
 */
public class IssueTask extends DownloadTask {
    private ActiveFormat format;

    public IssueTask(String token, Context context, IssueInfo issueInfo, DownloadStyle downloadStyle, boolean isRead) {
        super(context, issueInfo, downloadStyle);
        ActiveFormat active = issueInfo.getActiveFormat();
        if (active == ActiveFormat.PDF || active == ActiveFormat.Epub) {
            format = active;
        } else if (issueInfo.isEpubFormat() && !issueInfo.isPDFFormat()) {
            format = ActiveFormat.Epub;
        } else {
            format = ActiveFormat.PDF;
        }
    }

    @Override
    public ActiveFormat getFormat() {
        return format;
    }

    @Override
    protected File getTargetDir() {
        return format == ActiveFormat.Epub ? FormatFilePaths.getEpubPath(issue.getIssueCode(), true)
                : FormatFilePaths.getPdfPath(issue.getIssueCode(), true);
    }

    @Override
    protected List<DownloadInfo> requestFiles() throws Exception {
        if (downloadStyle != null) {
            // the listener may refresh screens, which only the main thread may touch
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    downloadStyle.onFormatSelected(issue, format);
                }
            });
        }
        return format == ActiveFormat.Epub ? IssueFileRequests.requestEpubFiles(issue)
                : IssueFileRequests.requestPdfFiles(issue);
    }
}
