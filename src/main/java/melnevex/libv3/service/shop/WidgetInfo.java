/*
 * Jackson-mapped shop widget whose subListSubwidgets holds more widgets of the same type, so a
 * loaded widget can form a tree. The link, the mature-content flag and the follow flag have
 * setters, so callers can change them after loading. getIdFromLinkURL works on whatever linkUrl
 * holds at call time, so a setLinkUrl call changes its result.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A shop widget: a shelf, banner, category or single item row, with its own sub-widgets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfo implements Serializable {
    @JsonProperty("id")
    private String id;
    @JsonProperty("predefinedId")
    private String predefinedId;
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("headImageUrl")
    private String headImageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("defaultSort")
    private String defaultSort;
    @JsonProperty("orderWidget")
    private int orderWidget;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("isFollow")
    private boolean isFollow;
    /**
     * Starts as an empty list, so it stays empty rather than null when the JSON has no such key.
     */
    @JsonProperty("subListSubwidgets")
    private List<WidgetInfo> subListSubwidgets = new ArrayList<WidgetInfo>();

    public String getId() {
        return id;
    }

    public String getPredefinedId() {
        return predefinedId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getDefaultSort() {
        return defaultSort;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setIsMatureContent(boolean isMatureContent) {
        this.isMatureContent = isMatureContent;
    }

    public boolean getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it change this widget.
     */
    public List<WidgetInfo> getSubListSubwidgets() {
        return subListSubwidgets;
    }

    /**
     * The last path segment of the link, without a query: ".../widget/0.promotions?x=1" gives
     * "0.promotions". Null when there is no link.
     */
    public String getIdFromLinkURL() {
        if (linkUrl == null) {
            return null;
        }
        String link = linkUrl;
        // Cuts off the query first, so slashes inside query values cannot pick the segment.
        int query = link.indexOf('?');
        if (query >= 0) {
            link = link.substring(0, query);
        }
        while (link.endsWith("/")) {
            link = link.substring(0, link.length() - 1);
        }
        // With no slash left, lastIndexOf gives -1 and the whole string is returned; an empty link
        // gives "".
        return link.substring(link.lastIndexOf('/') + 1);
    }
}
