package melnevex.lib.ui.download;

/**
 * Answer to whether a download may go ahead on the current connection.
 */
public interface DownloadAction {
    void onProceed();

    void onDecline();

    void onCancel();
}
