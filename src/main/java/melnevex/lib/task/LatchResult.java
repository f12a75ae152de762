/*
 * Result that also holds a CountDownLatch given at construction and returned as is by getLatch.
 */
package melnevex.lib.task;

import java.util.concurrent.CountDownLatch;

/**
 * A Result that carries a latch.
 */
public class LatchResult<E> extends Result<E> {

    private CountDownLatch latch;
    
    public LatchResult(E data, String message, boolean success, CountDownLatch latch) {
        super(data, message, success);
        this.latch = latch;
    }
    
    public CountDownLatch getLatch() {
        return latch;
    }
    
}
