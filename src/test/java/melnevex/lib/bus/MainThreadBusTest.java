/*
 * Checks that a MainThreadBus post made from a background thread reaches a subscriber only when
 * the main looper runs, exactly once, and on the main thread. The Listener records each String
 * event and the thread it arrived on. It is unregistered in finally so the shared bus instance
 * holds no listener after the test.
 */
package melnevex.lib.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadBusTest {

    public static class Listener {
        final List<String> events = new ArrayList<>();
        Thread thread;

        @Subscribe
        public void onEvent(String event) {
            events.add(event);
            thread = Thread.currentThread();
        }
    }

    @Test
    public void postFromAnotherThreadIsDeliveredOnceOnTheMainThread() throws Exception {
        Listener listener = new Listener();
        MainThreadBus.getInstance().register(listener);
        try {
            Thread poster = new Thread(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.getInstance().post("hello");
                }
            });
            poster.start();
            poster.join();
            // Nothing has arrived yet even though the poster thread has finished, because delivery
            // waits for the main looper.
            assertTrue(listener.events.isEmpty());
            // Running the queued main-looper work delivers the posted event.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, listener.events.size());
            assertEquals("hello", listener.events.get(0));
            assertEquals(Looper.getMainLooper().getThread(), listener.thread);
        } finally {
            MainThreadBus.getInstance().unregister(listener);
        }
    }
}
