package melnevex.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs the old library's issue tasks, one at a time, and remembers the one running.
 */
public class AppSession {

    private static AppSession instance;

    private Context context;
    private Handler handler;
    private Handler workerHandler;
    private Runnable currentTask;
    private boolean libraryChanged;

    public static synchronized AppSession getInstance() {
        if (instance == null) instance = new AppSession();
        return instance;
    }

    /** Ties the session to a context and the handler that reports to the main thread. */
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("AppSessionWorker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    /**
     * Cancels the running task and starts this one, on the worker thread when inBackground is
     * set, otherwise on the main thread.
     */
    public synchronized void startTask(Runnable task, boolean inBackground) {
        cancelDownload();
        currentTask = task;
        if (inBackground) {
            getWorkerHandler().post(task);
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** The running issue task, or null. */
    public synchronized BaseIssueTask getCurrentTask() {
        return currentTask instanceof BaseIssueTask ? (BaseIssueTask) currentTask : null;
    }

    public BaseIssueTask getDownloadTask() {
        return getCurrentTask();
    }

    public synchronized void cancelDownload() {
        BaseIssueTask task = getCurrentTask();
        if (task != null) {
            task.cancel();
        }
    }

    /** Cancels the running task and forgets it. */
    public synchronized void reset() {
        cancelDownload();
        currentTask = null;
    }

    public void markLibraryChanged() {
        libraryChanged = true;
    }

    public void refreshLibrary() {
        libraryChanged = true;
    }
}
