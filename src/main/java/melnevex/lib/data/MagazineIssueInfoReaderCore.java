/*
 * Keeps the in-memory download state of an issue: cover and content byte counts, done flags and
 * list position, plus a lazily created listener list. The current-size setters recompute a
 * percentage and push it to every listener. Marking the content downloaded tells every listener
 * that it finished. getItemKey and getFormat delegate to the subclass's content type and active
 * format.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ui.download.DownloadProgressListener;
import melnevex.lib.ui.download.model.IssueInfo;

/**
 * Download progress of a library issue as the reader and shelf see it. Nothing here is stored in
 * the database: a reloaded row starts with no progress and no listeners. As a queue entry the
 * issue stands under its issue code, content type and active format.
 */
public abstract class MagazineIssueInfoReaderCore extends DownloadItem implements IssueInfo {
    private transient boolean downloadedCover;
    private transient boolean downloadedContent;
    private transient int currentCoverSize;
    private transient int maxCoverSize;
    private transient int currentContentSize;
    private transient int maxContentSize;
    /**
     * Stays -1 until a position is set and is passed to onProgress unchanged, so listeners of an
     * issue never placed in a list see -1.
     */
    private transient int currentLibraryItemPos = -1;
    private transient List<DownloadProgressListener> progressListeners;

    public abstract ContentType getContentType();

    public abstract ActiveFormat getActiveFormat();

    @Override
    public ContentType getItemKey() {
        return getContentType();
    }

    @Override
    public ActiveFormat getFormat() {
        return getActiveFormat();
    }

    public void setCurrentLibraryItemPos(int position) {
        currentLibraryItemPos = position;
    }

    public void setIsDownloadedCover(boolean isDownloaded) {
        downloadedCover = isDownloaded;
    }

    public void setIsDownloadedContent(boolean isDownloaded) {
        downloadedContent = isDownloaded;
        // Only a true value notifies, while false just clears the flag. Looping over a copy lets a
        // listener remove itself during onFinished without breaking the loop.
        if (isDownloaded) {
            for (DownloadProgressListener listener : new ArrayList<>(getListeners())) {
                listener.onFinished();
                listener.onDownloadFinished();
            }
        }
    }

    public boolean isDownloadedCover() {
        return downloadedCover;
    }

    public boolean isDownloadedContent() {
        return downloadedContent;
    }

    public int getCurrentCoverSize() {
        return currentCoverSize;
    }

    public int getMaxCoverSize() {
        return maxCoverSize;
    }

    /**
     * Each current-size update notifies, but setting the max does not. Set the max first, or the
     * announced percent uses the old max.
     */
    public void setCurrentCoverSize(int size) {
        currentCoverSize = size;
        notifyProgress(getCurrentCoverPercent());
    }

    public void setMaxCoverSize(int size) {
        maxCoverSize = size;
    }

    public void setCurrentContentSize(int size) {
        currentContentSize = size;
        notifyProgress(getCurrentContentPercent());
    }

    public void setMaxContentSize(int size) {
        maxContentSize = size;
    }

    public int getCurrentCoverPercent() {
        return percent(currentCoverSize, maxCoverSize, downloadedCover);
    }

    public int getCurrentContentPercent() {
        return percent(currentContentSize, maxContentSize, downloadedContent);
    }

    public void setProgressDownloadCoverListener(DownloadProgressListener listener) {
        // Null and duplicate listeners are ignored, so registering the same listener twice still
        // gives one callback per event.
        if (listener != null && !getListeners().contains(listener)) {
            getListeners().add(listener);
        }
    }

    public void removeProgressDownloadCoverListener(DownloadProgressListener listener) {
        getListeners().remove(listener);
    }

    public void clearProgressDownloadListener() {
        getListeners().clear();
    }

    /**
     * With no known size the percent is 100 once the part is done and 0 before.
     */
    private static int percent(int current, int max, boolean done) {
        if (max <= 0) {
            return done ? 100 : 0;
        }
        // The long multiply keeps current * 100 from overflowing int. For example, 50,000,000 of
        // 200,000,000 gives 5,000,000,000 / 200,000,000 = 25.
        return (int) (current * 100L / max);
    }

    private void notifyProgress(int percent) {
        for (DownloadProgressListener listener : new ArrayList<>(getListeners())) {
            // Each listener gets the list position first, then the percent, looping over a copy
            // for the same reason as the finish notice.
            listener.onProgress(currentLibraryItemPos);
            listener.onProgressChanged(percent);
        }
    }

    private List<DownloadProgressListener> getListeners() {
        if (progressListeners == null) {
            progressListeners = new ArrayList<>();
        }
        return progressListeners;
    }
}
