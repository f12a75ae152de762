/*
 * Jackson target for a page of sub-widgets: the list under the "result" key, left null when the
 * key is absent.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of a widget's sub-widgets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubWidgetRequestResult {
    @JsonProperty("result")
    private List<WidgetInfo> result;

    public List<WidgetInfo> getResult() {
        return result;
    }
}
