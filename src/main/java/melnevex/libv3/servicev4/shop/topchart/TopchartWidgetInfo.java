/*
 * One top-chart entry with a title, images and a link. Entries can nest, because widgets holds
 * children of the same type, forming a tree of any depth.
 */
package melnevex.libv3.servicev4.shop.topchart;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopchartWidgetInfo {
    /**
     * Not initialized, so this is null when the key is absent; code walking the tree must check
     * before recursing.
     */
    @JsonProperty("widgets")
    private List<TopchartWidgetInfo> widgets;
    @JsonProperty("title")
    private String title;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("iconImageUrl")
    private String iconImageUrl;
    /**
     * Read independently of widgets; nothing here ties this flag to whether the list is filled.
     */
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

    public List<TopchartWidgetInfo> getWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }

}
