package melnevex.lib.ookbeeme.service;

/**
 * Calls a tracking URL with GET and hands back the reply body as text. Each "{name}" in the URL
 * takes the next of the given values, which the template encodes.
 */
public class UrlRequest extends NetworkDataLoader<Object> {

    private final Object[] urlValues;

    public UrlRequest(String url, Object... urlValues) {
        super(url, Object.class);
        this.urlValues = urlValues;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(getUrl(), String.class, urlValues);
    }
}
