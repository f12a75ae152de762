/*
 * Calls the message service directly as a guest, with no screen involved. setUp must run before
 * the request, because it initializes AppConfig with the application and starts Shop's backend. A
 * guest, asking with zero ids, gets only the app's own message, still unread.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static melnevex.libv3.jobs.Shop.load;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;

/**
 * The messages a guest gets: the app's own, for the drawer header's message icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesBackendTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppConfig.init(context);
        Shop.backend();
    }

    @Test
    public void theAppsMessagesReachAGuest() throws Exception {
        // Asks with the zero ids for up to 50 messages; exactly one comes back.
        GetMessageCore guest = load(new MeClientMessageAPIServices().requestGetMessageInfo(AppConfig.APP_CODE, "0", "0", 50, true));
        assertEquals(1, guest.getData().getList().size());
        assertFalse(guest.getData().getList().get(0).isRead());
    }
}
