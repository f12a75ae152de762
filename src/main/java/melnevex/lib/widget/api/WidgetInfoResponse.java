/*
 * Wrapper for the widget-info reply: the Widget sits under GetWidgetInfoResult, and other fields
 * are ignored.
 */
package melnevex.lib.widget.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfoResponse {

    @JsonProperty("GetWidgetInfoResult")
    private Widget result;

    public Widget getResult() {
        return result;
    }

}
