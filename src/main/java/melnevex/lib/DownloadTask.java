package melnevex.lib;

import android.content.Context;

import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;

/**
 * An issue download started on behalf of a signed-in user, identified by the token or user id it
 * was built with.
 */
public abstract class DownloadTask extends BaseIssueTask {
    protected String userToken;

    protected DownloadTask(String userToken, Context context, DownloadState issue, DownloadStyle downloadStyle) {
        super(context, issue, downloadStyle);
        this.userToken = userToken;
    }
}
