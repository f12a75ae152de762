package melnevex.lib.ui.download;

/**
 * Told when the size of the downloaded files is being worked out, and the bytes found.
 */
public interface SizeCallback {
    void onStart();

    void onSizeCalculated(long bytes);
}
