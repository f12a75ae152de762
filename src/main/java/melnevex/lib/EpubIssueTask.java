/*
 * Same EPUB download as EpubTask, built from a shelf item; the activity is handed up as the task's
 * Context.
 */
package melnevex.lib;

import android.app.Activity;

import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * EPUB download of a shelf item.
 */
public class EpubIssueTask extends EpubTask {

    public EpubIssueTask(Activity activity, UserLibraryInfo info, DownloadStyle downloadStyle) {
        super(activity, info, downloadStyle);
    }
}
