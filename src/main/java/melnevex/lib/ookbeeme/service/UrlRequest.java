package melnevex.lib.ookbeeme.service;

/**
 * Calls a tracking URL with GET and hands back the reply body as text.
 */
public class UrlRequest extends NetworkDataLoader<Object> {

    public UrlRequest(String url) {
        super(url, Object.class);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getUrl(), String.class);
    }
}
