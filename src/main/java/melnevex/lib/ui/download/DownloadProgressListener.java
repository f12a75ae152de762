package melnevex.lib.ui.download;

/**
 * Told about the download progress of an issue. onProgress gets the list position the issue was
 * registered with, onProgressChanged the percent done. Both do nothing by default.
 */
public abstract class DownloadProgressListener {

    public void onProgress(int position) {
    }

    public void onFinished() {
    }

    public void onProgressChanged(int percent) {
    }

    public void onDownloadFinished() {
    }
}
