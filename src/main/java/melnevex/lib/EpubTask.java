/*
 * Fixes the format to Epub, points the download at the issue's EPUB folder from FormatFilePaths,
 * and takes its file list from IssueFileRequests.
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
 * Downloads the EPUB file of an issue into its EPUB folder.
 */
public class EpubTask extends BaseIssueTask {

    public EpubTask(Context context, IssueItem issueItem, DownloadStyle downloadStyle) {
        super(context, issueItem, downloadStyle);
    }

    @Override
    public ActiveFormat getFormat() {
        return ActiveFormat.Epub;
    }

    @Override
    protected File getTargetDir() {
        return FormatFilePaths.getEpubPath(issue.getIssueCode(), true);
    }

    /**
     * A returned list holds exactly one file; when the epub service names no file, an IOException
     * is thrown instead of returning an empty list.
     */
    @Override
    protected List<DownloadInfo> requestFiles() throws Exception {
        return IssueFileRequests.requestEpubFiles(issue);
    }
}
