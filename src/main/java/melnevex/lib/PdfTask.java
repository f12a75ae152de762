/*
 * Fixes the format to PDF, targets the issue's PDF folder and asks the PDF download service for
 * the files; unlike EpubTask it extends DownloadTask, the signed-in user's download.
 */
package melnevex.lib;

import android.content.Context;

import java.io.File;
import java.util.List;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.IssueItem;

/**
 * Downloads the PDF pages of an issue into its PDF folder.
 */
public class PdfTask extends DownloadTask {

    public PdfTask(int userId, Context context, IssueItem issueItem, DownloadStyle downloadStyle, boolean isRead) {
        super(context, issueItem, downloadStyle);
    }

    @Override
    public ActiveFormat getFormat() {
        return ActiveFormat.PDF;
    }

    @Override
    protected File getTargetDir() {
        return FormatFilePaths.getPdfPath(issue.getIssueCode(), true);
    }

    /**
     * Files come back with metadata.xml first, when the service names one, then page_1.pdf onward
     * in page order.
     */
    @Override
    protected List<DownloadInfo> requestFiles() throws Exception {
        return IssueFileRequests.requestPdfFiles(issue);
    }
}
