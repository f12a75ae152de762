/*
 * Same EPUB download as EpubTask, built from a library list item, which EpubTask accepts as its
 * issue; nothing else is added.
 */
package melnevex.lib;

import android.content.Context;

import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * EPUB download of a library list item.
 */
public class EpubDownloadTask extends EpubTask {

    public EpubDownloadTask(Context context, UserLibraryInfo info, DownloadStyle downloadStyle) {
        super(context, info, downloadStyle);
    }
}
