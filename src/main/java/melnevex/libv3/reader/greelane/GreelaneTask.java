package melnevex.libv3.reader.greelane;

import android.app.Activity;

import java.io.File;
import java.util.List;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.IssueFileRequests;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.ui.download.model.IssueItem;

/**
 * Loads the Greelane (lane) edition of an issue into its Greelane folder for the lane reader. The
 * reader configuration belongs to that reader; the download does not use it.
 */
public class GreelaneTask extends BaseIssueTask {

    public GreelaneTask(Activity activity, Object greelaneConfig, IssueItem issueItem) {
        super(activity, issueItem, null);
    }

    @Override
    public ActiveFormat getFormat() {
        return ActiveFormat.GREELANE;
    }

    @Override
    protected File getTargetDir() {
        return FormatFilePaths.getGreelanePath(issue.getIssueCode(), true);
    }

    @Override
    protected List<DownloadInfo> requestFiles() throws Exception {
        return IssueFileRequests.requestGreelaneFiles(issue);
    }
}
