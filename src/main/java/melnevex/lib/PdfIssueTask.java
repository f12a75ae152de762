package melnevex.lib;

import android.app.Activity;

import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * PDF download of a shelf item. The reader configuration belongs to the reader that opens the
 * pages; the download itself does not use it.
 */
public class PdfIssueTask extends PdfTask {

    public PdfIssueTask(Object readerConfig, Activity activity, UserLibraryInfo info, DownloadStyle downloadStyle, boolean isRead) {
        super(0, activity, info, downloadStyle, isRead);
    }
}
