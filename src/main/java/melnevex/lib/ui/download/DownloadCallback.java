package melnevex.lib.ui.download;

import melnevex.lib.format.ActiveFormat;

/**
 * The view that asked to open or download an issue: whether it wants the download, whether it is
 * ready for it, and what to tell it as the download goes on.
 */
public interface DownloadCallback {
    boolean isDownloadRequested();

    boolean prepareDownload();

    void onDownloadUpdated();

    void onFormatNotDownloaded();

    void setFormat(ActiveFormat format);
}
