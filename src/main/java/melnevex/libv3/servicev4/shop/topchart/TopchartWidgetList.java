/*
 * Top-chart root holding a title and image plus the first level of TopchartWidgetInfo entries,
 * each of which may hold its own children.
 */
package melnevex.libv3.servicev4.shop.topchart;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopchartWidgetList {
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("title")
    private String title;
    @JsonProperty("widgets")
    private List<TopchartWidgetInfo> widgets;

    /**
     * Empty list by default, so getWidgets is non-null when the key is missing; the getter returns
     * this same list, not a copy.
     */
    public TopchartWidgetList() {
        widgets = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<TopchartWidgetInfo> getWidgets() {
        return widgets;
    }

}
