package melnevex.lib.v3.audio;

/**
 * Told how the download of an audiobook's chapters goes.
 */
public interface AudioDownloadListener {
    void onStateChanged(AudioBookSession session);

    void onCompleted(AudioBookSession session);

    void onCancelled(AudioBookSession session);

    void onFailed(int code);

    boolean isSilent();
}
