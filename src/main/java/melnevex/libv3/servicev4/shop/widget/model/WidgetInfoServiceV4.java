/*
 * Shop widget parsed from JSON, holding text, images, a link, a product reference, store product
 * ids, display flags, and order and type numbers. Its widgets field holds child widgets of the
 * same class, so each instance is a node in a tree that getSubWidgetList exposes. Unknown keys are
 * skipped during parsing.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.WidgetProductInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfoServiceV4 implements Serializable {
    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    /**
     * JSON keys are case-sensitive: this one is "Id" and the order key is "OrderWidget", unlike
     * the lower camelCase used elsewhere.
     */
    @JsonProperty("Id")
    private String id;
    @JsonProperty("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;
    @JsonProperty("imageUrl")
    private String imageUrl;
    /**
     * Kept as the raw string from JSON, so getIsHighlighted hands callers the text unchanged
     * rather than a boolean.
     */
    @JsonProperty("isHighlighted")
    private String isHighlighted;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("product")
    private WidgetProductInfo product;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    /**
     * Unlike widgets, this list is not initialized, so getOtherPaymentMethod returns null when the
     * key is missing.
     */
    @JsonProperty("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethodInfos;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("widgets")
    private List<WidgetInfoServiceV4> widgets;
    /**
     * Numbers default to 0 when absent, so a missing order or type can't be told apart from an
     * explicit 0.
     */
    @JsonProperty("OrderWidget")
    private int orderWidget;
    @JsonProperty("type")
    private int type;
    @JsonProperty("highlightedColor")
    private String highlightedColor;
    @JsonProperty("navigationHint")
    private String navigationHint;
    @JsonProperty("highlightedText")
    private String highlightedText;
    @JsonProperty("isFree")
    private boolean isFree;

    /**
     * Empty child list by default, so getSubWidgetList is non-null for leaf widgets unless the
     * JSON sends an explicit null.
     */
    public WidgetInfoServiceV4() {
        widgets = new ArrayList<>();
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

    /**
     * Returns the live child list; changes made by callers alter this node's tree.
     */
    public List<WidgetInfoServiceV4> getSubWidgetList() {
        return widgets;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getIsHighlighted() {
        return isHighlighted;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getDescription() {
        return description;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public List<OtherPaymentMethodInfo> getOtherPaymentMethod() {
        return otherPaymentMethodInfos;
    }
}
