/*
 * Top-level search payload holding a total count and the widgets that were found.
 */
package melnevex.libv3.servicev4.shop.search.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchShopInfo {
    /**
     * Defaults to 0 when the key is missing, so an absent total reads the same as an empty result.
     */
    @JsonProperty(value = "total")
    private int total;
    @JsonProperty(value = "widgets")
    private List<SearchShopWidgetInfo> widgets;

    /**
     * Starts with an empty list so getWidgets is non-null when the JSON omits the key; an explicit
     * JSON null still replaces it with null.
     */
    public SearchShopInfo() {
        widgets = new ArrayList<>();
    }

    public int getTotal() {
        return total;
    }

    public List<SearchShopWidgetInfo> getWidgets() {
        return widgets;
    }

}
