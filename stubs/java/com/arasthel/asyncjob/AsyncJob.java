// Stand-in for AsyncJob from the AsyncJobLibrary (com.arasthel:asyncjob-library), which no registry serves.
// Only the members the app calls: runs the background action on a new thread (or on the ExecutorService
// if one is set) and delivers the result to the main Looper.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs one background action and posts its result to the result action on the main Looper,
 * skipping that post if the worker thread was interrupted. start snapshots both actions, then
 * submits the job to the executor if one was set, else starts a new thread; cancel interrupts
 * whichever was used. The builder copies its settings into a new job.
 */
public class AsyncJob<JobResult> {

    private AsyncAction actionInBackground;
    private AsyncResultAction actionOnMainThread;
    private ExecutorService executorService;
    private Thread asyncThread;
    private Future<?> asyncFutureTask;

    public AsyncJob() {
    }

    public void start() {
        if (actionInBackground == null) {
            return;
        }
        final AsyncAction action = actionInBackground;
        final AsyncResultAction resultAction = actionOnMainThread;
        Runnable jobToRun = new Runnable() {
            @Override
            public void run() {
                final Object result = action.doAsync();
                if (resultAction != null && !Thread.currentThread().isInterrupted()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            resultAction.onResult(result);
                        }
                    });
                }
            }
        };
        if (executorService != null) {
            asyncFutureTask = executorService.submit(jobToRun);
        } else {
            asyncThread = new Thread(jobToRun);
            asyncThread.start();
        }
    }

    public void cancel() {
        if (actionInBackground == null) {
            return;
        }
        if (asyncFutureTask != null) {
            asyncFutureTask.cancel(true);
        }
        if (asyncThread != null) {
            asyncThread.interrupt();
        }
    }

    public void setActionInBackground(AsyncAction actionInBackground) {
        this.actionInBackground = actionInBackground;
    }

    public void setActionOnResult(AsyncResultAction actionOnMainThread) {
        this.actionOnMainThread = actionOnMainThread;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    public static class AsyncJobBuilder<JobResult> {

        private AsyncAction<JobResult> actionInBackground;
        private AsyncResultAction actionOnMainThread;
        private ExecutorService executorService;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            actionInBackground = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction action) {
            actionOnMainThread = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> withExecutor(ExecutorService executor) {
            executorService = executor;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> asyncJob = new AsyncJob<JobResult>();
            asyncJob.setActionInBackground(actionInBackground);
            asyncJob.setActionOnResult(actionOnMainThread);
            asyncJob.setExecutorService(executorService);
            return asyncJob;
        }
    }
}
