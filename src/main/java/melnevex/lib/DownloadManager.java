package melnevex.lib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import melnevex.lib.model.DownloadItem;

/**
 * The download queue. Items run one at a time on a background thread, in queue order; the queue
 * changes on the main thread, where its listeners are told. The queue holds the running item
 * first, then the waiting ones; a paused item leaves the queue for the paused list until it is
 * enqueued again. Items are matched by issue code and format, so a new
 * DownloadItem for the same download finds the queued one.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final List<DownloadItem> queue = Collections.synchronizedList(new ArrayList<DownloadItem>());
    private final List<DownloadItem> pausedItems = Collections.synchronizedList(new ArrayList<DownloadItem>());
    private final List<DownloadQueueListener> queueListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile DownloadItem currentItem;
    private volatile DownloadListener downloadListener;

    public interface DownloadQueueListener {
        void onQueueChanged();
    }

    public interface DownloadListener {
        void onDownloadUpdate(DownloadItem downloadItem);
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Adds the item unless the same download is already queued. A paused copy is taken off the
     * paused list. With first set the item goes right after the running one.
     */
    public void enqueue(DownloadItem item, boolean first) {
        synchronized (this) {
            if (item == null || item.getTask() == null || find(queue, item) != null) {
                return;
            }
            DownloadItem paused = find(pausedItems, item);
            if (paused != null) {
                pausedItems.remove(paused);
            }
            item.getTask().setQueued();
            if (first) {
                queue.add(currentItem != null && !queue.isEmpty() ? 1 : 0, item);
            } else {
                queue.add(item);
            }
        }
        startNext();
        notifyQueueChanged();
    }

    public void remove(DownloadItem item) {
        remove(item, true);
    }

    /**
     * Takes the download off the queue or the paused list. The running download is cancelled only
     * with cancelRunning; otherwise it is left to finish.
     */
    public void remove(DownloadItem item, boolean cancelRunning) {
        synchronized (this) {
            DownloadItem queued = find(queue, item);
            if (queued != null) {
                if (queued == currentItem) {
                    if (cancelRunning) {
                        queued.getTask().cancel();
                    }
                } else {
                    queue.remove(queued);
                    queued.getTask().cancel();
                }
            }
            DownloadItem paused = find(pausedItems, item);
            if (paused != null) {
                pausedItems.remove(paused);
            }
        }
        notifyQueueChanged();
    }

    public void cancelDownload(DownloadItem item) {
        remove(item, true);
    }

    /**
     * A waiting download moves to the paused list at once; the running one stops at its next read
     * and moves there when its thread ends.
     */
    public void pause(DownloadItem item, boolean wifiNotAvailable) {
        synchronized (this) {
            DownloadItem queued = find(queue, item);
            if (queued == null) {
                return;
            }
            queued.getTask().pause(wifiNotAvailable);
            if (queued != currentItem) {
                queue.remove(queued);
                pausedItems.add(queued);
            }
        }
        notifyQueueChanged();
    }

    public void pauseAll() {
        for (DownloadItem item : new ArrayList<>(queue)) {
            pause(item, false);
        }
    }

    public void removeAll() {
        for (DownloadItem item : new ArrayList<>(queue)) {
            remove(item, true);
        }
        pausedItems.clear();
        notifyQueueChanged();
    }

    public boolean isDownloading(DownloadItem item) {
        return find(queue, item) != null;
    }

    public List<DownloadItem> getQueue() {
        return queue;
    }

    public List<DownloadItem> getPausedItems() {
        return pausedItems;
    }

    public DownloadItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The running download, whose task reads the issue in; null when nothing runs.
     */
    public DownloadItem getActiveViewer() {
        return currentItem;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void addQueueListener(DownloadQueueListener listener) {
        if (!queueListeners.contains(listener)) {
            queueListeners.add(listener);
        }
    }

    public void removeQueueListener(DownloadQueueListener listener) {
        queueListeners.remove(listener);
    }

    private void startNext() {
        final DownloadItem item;
        synchronized (this) {
            if (currentItem != null || queue.isEmpty()) {
                return;
            }
            item = queue.get(0);
            currentItem = item;
        }
        notifyUpdate(item);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    item.getTask().run();
                } finally {
                    finished(item);
                }
            }
        });
    }

    /** Runs on the main thread, so the queue changes there and its listeners hear of it in the same turn. */
    private void finished(final DownloadItem item) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    queue.remove(item);
                    if (item.getTask().getState() == BaseIssueTask.State.Paused) {
                        pausedItems.add(item);
                    }
                    currentItem = null;
                }
                notifyUpdate(item);
                startNext();
                notifyQueueChanged();
            }
        });
    }

    private static DownloadItem find(List<DownloadItem> items, DownloadItem item) {
        synchronized (items) {
            for (DownloadItem queued : items) {
                if (queued == item || queued.isSameDownload(item)) {
                    return queued;
                }
            }
        }
        return null;
    }

    private void notifyUpdate(DownloadItem item) {
        DownloadListener listener = downloadListener;
        if (listener != null) {
            listener.onDownloadUpdate(item);
        }
    }

    /** Queue listeners update views, so they are told on the main thread. */
    private void notifyQueueChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyQueueChanged();
                }
            });
            return;
        }
        for (DownloadQueueListener listener : queueListeners) {
            listener.onQueueChanged();
        }
    }
}
