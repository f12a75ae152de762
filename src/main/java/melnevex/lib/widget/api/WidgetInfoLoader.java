/*
 * Fetches one widget's info by POSTing a body of tokenContext (the auth map) and id (the widget
 * id) to the loader's URL, mapping the reply to WidgetInfoResponse. The override of
 * loadDataFromNetwork does nothing but call fetchWidgetInfo.
 */
package melnevex.lib.widget.api;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class WidgetInfoLoader extends NetworkDataLoader {

    private static final String TOKEN_CONTEXT = "tokenContext";

    private static final String KEY_ID = "id";

    private AuthParams authParams;

    private String widgetId;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchWidgetInfo();
    }

    public WidgetInfoLoader(String url, AuthParams authParams, String widgetId) {
        super(url, WidgetInfoResponse.class);
        this.authParams = authParams;
        this.widgetId = widgetId;
    }

    public WidgetInfoResponse fetchWidgetInfo() throws Exception {
        Map<String, Object> tokenContext = new HashMap<>();
        tokenContext.put(TOKEN_CONTEXT, authParams.toMap());
        tokenContext.put(KEY_ID, widgetId);
        // The nested map is the request body; conversion to the wire format is left to the
        // template returned by getCustomHeaderRest.
        return getCustomHeaderRest().postForObject(getUrl(), tokenContext, WidgetInfoResponse.class);
    }

}
