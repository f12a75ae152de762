/*
 * Top level of the category payload: the "widgets" array as CategoryWidgetInfo entries. The list
 * starts empty, so an absent key gives an empty list rather than null.
 */
package melnevex.libv3.servicev4.shop.category;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryWidgetList {
    @JsonProperty("widgets")
    private List<CategoryWidgetInfo> widgets = new ArrayList<>();

    public List<CategoryWidgetInfo> getWidgets() {
        return widgets;
    }
}
