/*
 * Holds one category entry that Jackson parses from JSON, ignoring unknown properties. The
 * "widgets" property holds nested entries of this same type, read through getSubWidgets, so
 * categories form a tree. A missing "widgets" key leaves that list null, and a missing
 * "widgetsIncluded" key leaves false.
 */
package melnevex.libv3.servicev4.shop.category;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryWidgetInfo {

    @JsonProperty("iconImageUrl")
    private String iconImageUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("widgets")
    private List<CategoryWidgetInfo> widgets;

    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public List<CategoryWidgetInfo> getSubWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }
}
