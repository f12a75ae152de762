package melnevex.lib.ookbeeme.service;

/**
 * Signed request whose subclasses send JSON bodies through OkHttp with addOkHttpHeaderTemplete.
 */
public abstract class BaseJsonRequest<T> extends BaseRestService<T> {

    public BaseJsonRequest(String url, Class<T> clazz, String appCode) {
        super(url, clazz, appCode);
    }
}
