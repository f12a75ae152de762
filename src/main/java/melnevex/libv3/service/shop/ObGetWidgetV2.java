package melnevex.libv3.service.shop;

import org.springframework.http.HttpHeaders;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * GET of a shop widget URL, parsed into the given class. The URL is sent as given; the hide-mature
 * flag travels in the HideMature header.
 */
public class ObGetWidgetV2<T> extends BaseRestService<T> {
    private final Class<T> resultClass;
    private final boolean hideMature;

    public ObGetWidgetV2(String url, Class<T> resultClass, String appcode, boolean hideMature) {
        super(url, resultClass, appcode);
        this.resultClass = resultClass;
        this.hideMature = hideMature;
    }

    @Override
    protected void addCustomHeaders(HttpHeaders headers) {
        super.addCustomHeaders(headers);
        headers.set("HideMature", String.valueOf(hideMature));
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), resultClass);
    }
}
