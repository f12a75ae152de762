/*
 * Base lifecycle of a background load. start marks the task running, tells the task listener and
 * calls the subclass's run, which later reports through the publish methods and ends with finish.
 * Both listener kinds may be set at once, and each publish reaches every listener that is set. The
 * running flag links cancel and finish: a result is delivered once at most, and never after
 * cancel.
 */
package melnevex.lib.task;

import android.content.Context;

/**
 * Loads data in the background and reports to a LoadTaskListener or a LoadListener. A subclass
 * does its work in run() and reports through publishChange, publishProgress and finish.
 */
public abstract class LoadTask<T> {

    private LoadTaskListener<T> taskListener;
    private LoadListener<T> loadListener;
    /**
     * Volatile, so a cancel made on one thread is seen by a loop on another thread that checks
     * isRunning.
     */
    private volatile boolean running;

    public void setListener(LoadTaskListener<T> listener) {
        this.taskListener = listener;
    }

    public void setListener(LoadListener<T> listener) {
        this.loadListener = listener;
    }

    public void start(Context context) {
        // Set before run so that a finish coming from inside run is delivered.
        running = true;
        if (taskListener != null) {
            taskListener.onStart();
        }
        run(context);
    }

    /**
     * Same as start.
     */
    public void execute(Context context) {
        start(context);
    }

    protected abstract void run(Context context);

    public void cancel() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    protected void publishProgress(int current, int total) {
        if (taskListener != null) {
            taskListener.onProgress(current, total);
            // 3 of 4 gives 75.0. A total of 0 gives 100.0 instead of dividing by zero.
            taskListener.onProgress(total == 0 ? 100.0 : 100.0 * current / total);
        }
        if (loadListener != null) {
            loadListener.onProgressUpdate(current, total);
            loadListener.onProgress(total == 0 ? 100.0 : 100.0 * current / total);
        }
    }

    protected void publishChange(T data, boolean deleted) {
        if (taskListener != null) {
            taskListener.onDataChanged(data, deleted ? DataChange.Type.Delete : DataChange.Type.UpDateResult);
        }
        if (loadListener != null) {
            loadListener.onDataUpdated(data, deleted ? DataUpdate.Type.Delete : DataUpdate.Type.UpDateResult);
        }
    }

    /**
     * Only the LoadListener has a cleared event.
     */
    protected void publishCleared() {
        if (loadListener != null) {
            loadListener.onDataCleared();
        }
    }

    /**
     * Ends the task; a cancelled task reports nothing more.
     */
    protected void finish(Result<T> result) {
        // A second finish, or a finish after cancel, is dropped.
        if (!running) {
            return;
        }
        // Cleared before notifying, so a listener that calls finish again cannot cause a second
        // report.
        running = false;
        if (taskListener != null) {
            taskListener.onResult(result);
        }
        if (loadListener != null) {
            loadListener.onDataLoaded(result);
        }
    }
}
