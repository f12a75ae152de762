package melnevex.lib.ui.download;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.download.model.DownloadState;

/**
 * Callbacks of an issue download. The views name the same events differently (onStarted,
 * notifyStart, onStart, onDownloadStarted, ...); a task reports each event under all its names.
 * Every method does nothing by default, so a listener only overrides the names it uses.
 */
public abstract class DownloadStyle {

    public void onStarted() {
    }

    public void onCompleted(DownloadState state, ActiveFormat format) {
    }

    public void onFailed() {
    }

    public void onPaused(boolean paused) {
    }

    public void onFormatSelected(DownloadState state, ActiveFormat selectedFormat) {
    }

    public void onPopupProcess(boolean popupProcess) {
    }

    public void onFinished() {
    }

    public void notifyStart() {
    }

    public void notifyPaused(boolean wifiNotAvailable) {
    }

    public void notifyStop() {
    }

    public void notifyComplete(DownloadState downloadState, ActiveFormat format) {
    }

    public void onStart() {
    }

    public void onLoading(boolean isPreview) {
    }

    public void onPause() {
    }

    public void onDownloaded(DownloadState downloadState, ActiveFormat format) {
    }

    public void onDownloadStarted() {
    }

    public void onDownloadStopped() {
    }

    public void onDownloadFailed(boolean loadError) {
    }

    public void onDownloadCompleted(DownloadState item, ActiveFormat activeFormat) {
    }
}
