package melnevex.libv3.utilities;

import android.content.Context;

import melnevex.lib.ui.download.DownloadCallback;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.IssueItem;

/**
 * Opens a library issue once it is known to be usable: onOpen directly, onOpenWithFallback after a
 * revision check, with the opener to fall back to.
 */
public interface IssueOpener {
    void onOpen(DownloadCallback callback, IssueItem issueItem, DownloadStyle downloadStyle);

    void onOpenWithFallback(DownloadCallback callback, IssueItem issueItem, DownloadStyle downloadStyle, Context context, IssueOpener opener);
}
