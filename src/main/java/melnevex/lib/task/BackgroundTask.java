/*
 * ApiCall for a DrawableInfo whose start submits a Runnable to one static five-thread pool shared
 * by every instance and keeps the Future. cancel interrupts it through cancel(true) and clears the
 * Future; reset only clears it.
 */
package melnevex.lib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import melnevex.lib.data.ui.DrawableInfo;

public class BackgroundTask extends ApiCall<DrawableInfo> {

    /**
     * Shared by all instances, so at most five submitted tasks run at once and the rest wait in
     * the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    
    private Future<?> future;
    
    public BackgroundTask(String bookCode) {

    }
    
    @Override
    protected void start() {
        Runnable task = new Runnable() {
            
            @Override
            public void run() {
                
            }
        };
        this.future = executor.submit(task);
    }
    
    @Override
    protected void cancel() {
        this.future.cancel(true);
        this.future = null;
    }
    
    @Override
    protected void reset() {
        this.future = null;
    }
    
}
