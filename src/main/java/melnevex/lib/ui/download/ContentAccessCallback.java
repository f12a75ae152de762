package melnevex.lib.ui.download;

/**
 * Result of the access check made before a library item is opened.
 */
public interface ContentAccessCallback {
    void onGranted();

    void onDenied();

    void onError();
}
