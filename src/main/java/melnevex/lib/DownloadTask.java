package melnevex.lib;

import android.content.Context;

import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;

/**
 * An issue download started for the signed-in user. The token or user id the subclasses are built
 * with names that user; the services are asked with the session's account, which is the same.
 */
public abstract class DownloadTask extends BaseIssueTask {

    protected DownloadTask(Context context, DownloadState issue, DownloadStyle downloadStyle) {
        super(context, issue, downloadStyle);
    }
}
