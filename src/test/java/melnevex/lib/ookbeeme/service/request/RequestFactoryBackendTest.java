/*
 * Sends requests built by RequestFactory and ServiceClient.AuthApi through a SpiceRequestManager,
 * which is bound to a recording spice service and talks to a BackendServer started once for the
 * class. RecordingSpiceService wraps its template's request factory, so each request copies its
 * headers and URI into two static lists just before it executes. startManager registers and binds
 * the service in Robolectric, starts the manager and clears those lists. send runs one request and
 * pumps the main looper until a listener callback fires. Each test signs in first, then checks the
 * reply fields, the last recorded headers or query, or the error passed to onFailure.
 */
package melnevex.lib.ookbeeme.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.RequestListener;
import melnevex.lib.ookbeeme.service.ServiceClient;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.response.CheckUserTestResponse;
import melnevex.lib.v3.config.AppConfigHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

import backend.BackendServer;

/**
 * RequestFactory's requests sent through a SpiceRequestManager to the backend replacement: the
 * headers each request puts on the wire, the reply read into the response class, and an error
 * answer handed to the listener's failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFactoryBackendTest {

    /** The Jackson service of the app, with a request factory that notes what each request sends. */
    public static class RecordingSpiceService extends JacksonSpringAndroidSpiceService {
        /**
         * Shared by every template the service creates. SENT's lock also guards SENT_TO, so a
         * header copy and its URI are always added at the same index.
         */
        static final List<HttpHeaders> SENT = new ArrayList<HttpHeaders>();
        static final List<URI> SENT_TO = new ArrayList<URI>();

        @Override
        public RestTemplate createRestTemplate() {
            RestTemplate template = super.createRestTemplate();
            // The factory the Jackson service configured is kept, and every created request is
            // passed on to it. Only the recording is added; the requests still go out through the
            // service's own factory.
            final ClientHttpRequestFactory factory = template.getRequestFactory();
            template.setRequestFactory(new ClientHttpRequestFactory() {
                @Override
                public ClientHttpRequest createRequest(URI uri, HttpMethod method) throws IOException {
                    final ClientHttpRequest request = factory.createRequest(uri, method);
                    return new ClientHttpRequest() {
                        public ClientHttpResponse execute() throws IOException {
                            // Recorded before execute, so the entries are exactly what goes out.
                            // Copying into a new HttpHeaders keeps the entry unchanged after the
                            // request has been sent.
                            synchronized (SENT) {
                                SENT.add(new HttpHeaders());
                                SENT.get(SENT.size() - 1).putAll(request.getHeaders());
                                SENT_TO.add(request.getURI());
                            }
                            // The wrapped request does the real send. Its response is returned
                            // untouched, so the spice service reads the backend's reply as usual.
                            return request.execute();
                        }
                        public OutputStream getBody() throws IOException {
                            return request.getBody();
                        }
                        public HttpHeaders getHeaders() {
                            return request.getHeaders();
                        }
                        public HttpMethod getMethod() {
                            return request.getMethod();
                        }
                        public URI getURI() {
                            return request.getURI();
                        }
                    };
                }
            });
            return template;
        }
    }

    private SpiceRequestManager manager;
    private RequestFactory factory;

    /**
     * The server is started once, before any test's manager sends a request.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    @Before
    public void startManager() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfigHolder.init(app);
        // Granted because the spice service checks these network permissions before it runs
        // requests.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The service is registered with the package manager, and bindService is made to return
        // the binder of a Robolectric-built instance. This lets manager.start bind in-process.
        ComponentName service = new ComponentName(app, RecordingSpiceService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        RecordingSpiceService spiceService = Robolectric.setupService(RecordingSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, spiceService.onBind(new Intent(app, RecordingSpiceService.class)));
        manager = new SpiceRequestManager(RecordingSpiceService.class);
        manager.start(app);
        factory = new RequestFactory();
        // Cleared after start, so the recorded lists hold only this test's requests.
        RecordingSpiceService.SENT.clear();
        RecordingSpiceService.SENT_TO.clear();
    }

    @After
    public void stopManager() {
        // Stops the manager after each test, so the next test's startManager begins with a fresh
        // one.
        manager.stop();
    }

    @Test
    public void profileIsFetchedWithTheSignInToken() throws Exception {
        // The sign-in reply supplies the access token that the profile request must carry.
        SocialAuthResponse auth = send(factory.authorizeMelnevex("100001", "reader@mail.example", "secret1", "phone-ann", "ME_102", null, null)).result;
        String token = auth.getData().getAccessToken();
        assertNotNull(token);

        Outcome<AccountLoginResponse> profile = send(factory.getProfile(token, 100001, "ME_102"));

        assertEquals("Reader One", profile.result.getData().getDisplayName());
        assertEquals("reader@mail.example", profile.result.getData().getEmail());
        // The last recorded entry is the profile request, because the sign-in was sent before it.
        HttpHeaders sent = RecordingSpiceService.SENT.get(RecordingSpiceService.SENT.size() - 1);
        assertEquals("Token token=\"" + token + "\"", sent.getFirst("Authorization"));
        assertEquals("ME_102", sent.getFirst("Melnevex-AppCode"));
        // Only the ending is checked: the Accept-Language list must end with an entry weighted
        // q=1.
        assertTrue(sent.getFirst("Accept-Language").endsWith(";q=1"));
        assertEquals("application/json", sent.getFirst("Content-Type"));
        // The version header must equal the version in the AppConfigHolder that startManager
        // initialised.
        assertEquals(AppConfigHolder.getInstance().getAppVersion(), sent.getFirst("Melnevex-Auth-App-Version"));
    }

    @Test
    public void userFlagsAreAskedWithTheClientsTokenAndEnvironment() throws Exception {
        SocialAuthResponse auth = send(factory.authorizeMelnevex("100001", "reader@mail.example", "secret1", "phone-ann", "ME_102", null, null)).result;

        // This request is built from the sign-in data, so it must reuse that token. The
        // environment travels in the query string, not in a header.
        Outcome<CheckUserTestResponse> flags = send(new ServiceClient.AuthApi().requestUserStatus("100001", "production", auth.getData()));

        assertNotNull(flags.result.getData());
        HttpHeaders sent = RecordingSpiceService.SENT.get(RecordingSpiceService.SENT.size() - 1);
        assertEquals("Token token=\"" + auth.getData().getAccessToken() + "\"", sent.getFirst("Authorization"));
        // getQuery on the last recorded URI must be exactly environment=production, with no other
        // parameters.
        assertEquals("environment=production", RecordingSpiceService.SENT_TO.get(RecordingSpiceService.SENT_TO.size() - 1).getQuery());
    }

    @Test
    public void wrongPasswordReachesTheFailureListener() throws Exception {
        SocialAuthResponse auth = send(factory.authorizeMelnevex("100001", "reader@mail.example", "secret1", "phone-ann", "ME_102", null, null)).result;

        // The old password is wrong, so the backend's error reply must reach onFailure rather than
        // onSuccess.
        Outcome<ApiResult> change = send(factory.changePassword(100001, auth.getData().getAccessToken(), "not-the-password", "secret7"));

        assertNull(change.result);
        // The listener's ServiceError carries both the HTTP status and the backend's error code.
        // result stays null because onSuccess never ran.
        assertEquals(400, change.error.getStatusCode());
        assertEquals("WrongPassword", change.error.getErrorCode());
    }

    /** What a request ended with: its result, or the error the listener got. */
    static class Outcome<T> {
        /**
         * Written by the listener callbacks and read by send's wait loop. done becomes true on
         * either path.
         */
        T result;
        ServiceError error;
        boolean done;
    }

    private <T> Outcome<T> send(SpringAndroidSpiceRequest<T> request) throws InterruptedException {
        final Outcome<T> outcome = new Outcome<T>();
        manager.execute(request, new RequestListener<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.result = result;
                outcome.done = true;
            }

            @Override
            public void onFailure(ServiceError error) {
                outcome.error = error;
                outcome.done = true;
            }
        });
        // Waits up to 20 s, idling the main looper every 20 ms so that listener callbacks posted
        // to it can run. Without idle, the paused Robolectric looper would not deliver them.
        long end = System.currentTimeMillis() + 20000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If neither callback arrived in time, the test fails with "no answer" instead of using an
        // empty outcome.
        assertTrue("no answer", outcome.done);
        return outcome;
    }
}
