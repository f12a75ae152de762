package melnevex.lib.ookbeeme.service;

/**
 * Signed request built inline by the download services, which parse the reply themselves.
 */
public abstract class TokenDataLoader<T> extends BaseRestService {

    public TokenDataLoader(String url, Class<T> clazz, String appCode) {
        super(url, clazz, appCode);
    }
}
