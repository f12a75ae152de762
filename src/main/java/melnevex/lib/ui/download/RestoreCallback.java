package melnevex.lib.ui.download;

/**
 * Told whether a removed library item was put back.
 */
public interface RestoreCallback {
    void onRestored();

    void onFailed();
}
