package melnevex.libv3.service.request;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import melnevex.lib.ookbeeme.service.ServiceClient;
import melnevex.lib.ookbeeme.service.ServiceSession;

/**
 * Runs requests for one screen, on behalf of one session and against one base URL. Start it with
 * the screen and stop it when the screen stops, so no answer arrives afterwards.
 */
public class RequestManager {
    private final SpiceManager executor = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ServiceSession<ServiceClient> session;
    private String baseUrl;

    public void start(Context context) {
        if (!executor.isStarted()) {
            executor.start(context);
        }
    }

    public void stop() {
        if (executor.isStarted()) {
            executor.shouldStop();
        }
    }

    public SpiceManager getExecutor() {
        return executor;
    }

    public void setSession(ServiceSession<ServiceClient> session) {
        this.session = session;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
