package melnevex.lib.v3.audio;

/**
 * Told how getting an audiobook ready goes. Every method does nothing by default, so a listener
 * only overrides the events it needs.
 */
public abstract class AudioListener {

    public void onStart(AudioItem item) {
    }

    public void onReady(AudioItem item) {
    }

    public void onProgress(int percent) {
    }

    public void onDownloaded(AudioItem item) {
    }

    public void onComplete(AudioItem item) {
    }

    public void onStop(AudioItem item) {
    }

    public void onCancelled(AudioItem item) {
    }

    public boolean isAutoNext() {
        return true;
    }

    public boolean isAutoPlay() {
        return true;
    }
}
