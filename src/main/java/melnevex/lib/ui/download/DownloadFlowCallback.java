package melnevex.lib.ui.download;

import melnevex.lib.format.ActiveFormat;

/**
 * A DownloadCallback told in the terms of the shelf: a download it asked for (isInteractive) goes
 * ahead while shouldContinue holds, starts, fails or gets its format chosen.
 */
public abstract class DownloadFlowCallback implements DownloadCallback {

    public abstract void onStarted();

    public abstract void onCancelled();

    public abstract void onFailed();

    public abstract void onError();

    public abstract void onFormatSelected(ActiveFormat format);

    public abstract boolean shouldContinue();

    public abstract boolean isInteractive();

    @Override
    public boolean isDownloadRequested() {
        return isInteractive();
    }

    @Override
    public boolean prepareDownload() {
        return shouldContinue();
    }

    @Override
    public void onDownloadUpdated() {
        onStarted();
    }

    @Override
    public void onFormatNotDownloaded() {
        onStarted();
    }

    @Override
    public void setFormat(ActiveFormat format) {
        onFormatSelected(format);
    }
}
