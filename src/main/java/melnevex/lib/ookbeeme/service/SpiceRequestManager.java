package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * The screens' SpiceManager, with the names they use to stop it and to work its cache.
 */
public class SpiceRequestManager extends SpiceManager {

    public SpiceRequestManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    public void stop() {
        shouldStop();
    }

    public void close() {
        shouldStop();
    }

    public <T> void removeCache(Class<T> clazz, String cacheKey) {
        removeDataFromCache(clazz, cacheKey);
    }

    /**
     * Answers from the cache entry under cacheKey while it is younger than cacheDuration, and
     * loads from the network otherwise.
     */
    public <T> void executeWithCache(SpiceRequest<T> request, Object cacheKey, long cacheDuration, RequestListener<T> listener) {
        execute(request, cacheKey, cacheDuration, listener);
    }
}
