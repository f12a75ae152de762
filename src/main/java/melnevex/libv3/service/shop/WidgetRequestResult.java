package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of a widget request: the widget, with its sub-widgets, under "result".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetRequestResult {
    @JsonProperty("result")
    private WidgetInfo result;

    public WidgetInfo getResult() {
        return result;
    }
}
