package melnevex.lib.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A call that runs in the background and reports to its callback on the main thread. A subclass
 * does its work in start() and ends it with postResult().
 */
public abstract class ApiCall<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The context the call was executed with; subcalls are executed with it too.
     */
    protected Context taskRunner;

    private ApiCallback<T> callback;

    private volatile boolean running;

    public void setCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public void execute(Context context) {
        this.taskRunner = context;
        this.running = true;
        if (callback != null) {
            callback.onStart();
        }
        start();
    }

    protected abstract void start();

    protected void cancel() {
        running = false;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancel();
                }
            });
        }
    }

    protected void reset() {
        running = false;
    }

    protected boolean isRunning() {
        return running;
    }

    /**
     * Ends the call and hands the result to the callback on the main thread.
     */
    protected void postResult(final Result<T> result) {
        running = false;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
