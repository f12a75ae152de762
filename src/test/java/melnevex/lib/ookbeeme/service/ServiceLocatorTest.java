package melnevex.lib.ookbeeme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.v3.config.AppConfigHolder;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Before
    public void init() throws Exception {
        AppConfigHolder.init(RuntimeEnvironment.getApplication());
        // Each test starts the process afresh: no locator yet, as at app start.
        java.lang.reflect.Field instance = ServiceLocator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void beforeSignInTheSessionIsAGuestNamedAsAuthManagerNamesIt() {
        ServiceLocator locator = ServiceLocator.getInstance();
        assertFalse(locator.getSessionManager().isLoggedIn());
        assertEquals("Guest", locator.getSessionManager().getAccount().getUserName());
        assertEquals(null, AppConfigHolder.getInstance().getCurrentUser());
    }

    @Test
    public void aRememberedSignInIsSavedAndReadBack() throws Exception {
        ApiClient client = new ObjectMapper().readValue("{\"userId\":42,\"accessToken\":\"abc\",\"userName\":\"reader\"}", ApiClient.class);
        ServiceLocator.getInstance().startSession(new UserSession("reader"), client, true, false);

        assertTrue(ServiceLocator.getInstance().getUserManager().isLoggedIn());
        assertEquals("42", ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
        ApiClient saved = ApiClient.load(RuntimeEnvironment.getApplication());
        assertEquals(42, saved.getUserId());
        assertEquals("abc", saved.getAccessToken());
        assertTrue(saved.isRemember());
    }
}
