/*
 * A PDF download of a library list item; every argument goes to PdfTask as given, so format,
 * folder and file list are PdfTask's own.
 */
package melnevex.lib;

import android.content.Context;

import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * PDF download of a library list item.
 */
public class PdfDownloadTask extends PdfTask {

    public PdfDownloadTask(int userId, Context context, UserLibraryInfo info, DownloadStyle downloadStyle, boolean isRead) {
        super(userId, context, info, downloadStyle, isRead);
    }
}
