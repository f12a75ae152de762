/*
 * Deserialized search widget holding its text, images, link, product reference, store product ids
 * and display flags from JSON. It also has a factory that turns the widget into a UI cell:
 * toFeatureItemInfo picks the cell class from navigationHint and passes this object to that cell's
 * constructor. Unknown keys are skipped, so extra server fields don't break parsing.
 */
package melnevex.libv3.servicev4.shop.search.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ui.content.cell.AudioShopCell;
import melnevex.libv3.ui.content.cell.SearchShopCell;
import melnevex.libv3.ui.content.cell.ContentCell;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchShopWidgetInfo {

    /**
     * These values are compared against navigationHint; only TYPE_NAVIGATION_AUDIO is tested in
     * this class.
     */
    public static String TYPE_NAVIGATION_BOOK = "book";
    public static String TYPE_NAVIGATION_MAGAZINE = "magazine";
    /**
     * Shares the magazine value, so a hint of "magazine" matches both constants and the two can't
     * be told apart by value.
     */
    public static String TYPE_NAVIGATION_NEWSPAPER = TYPE_NAVIGATION_MAGAZINE;
    public static String TYPE_NAVIGATION_AUDIO = "audio";
    public static String TYPE_NAVIGATION_DISNEY = "disney";
    public static String TYPE_NAVIGATION_SKILLLANE = "skilllane";

    @JsonProperty("title")
    private String title;
    @JsonProperty("description")
    private String description;
    @JsonProperty("googlePlayOnePriceProductId")
    private String googlePlayOnePriceProductId;
    /**
     * Booleans such as this one default to false when their key is missing.
     */
    @JsonProperty("isGetSample")
    private boolean isGetSample;
    @JsonProperty("appStoreOnePriceProductId")
    private String appStoreOnePriceProductId;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("isHighlighted")
    private boolean isHighlighted;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("product")
    private WidgetProductInfo product;
    @JsonProperty("appStoreProductId")
    private String appStoreProductId;
    @JsonProperty("googlePlayProductId")
    private String googlePlayProductId;
    @JsonProperty("otherPaymentMethods")
    private List<OtherPaymentMethodInfo> otherPaymentMethods;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("highlightedColor")
    private String highlightedColor;
    @JsonProperty("navigationHint")
    private String navigationHint;
    @JsonProperty("highlightedText")
    private String highlightedText;

    @JsonProperty("isFree")
    private boolean isFree;

    /**
     * Starts empty so getOtherPaymentMethods is non-null when the key is missing; an explicit JSON
     * null overrides it.
     */
    public SearchShopWidgetInfo() {
        otherPaymentMethods = new ArrayList<>();
    }

    public String getGooglePlayProductId() {
        return googlePlayProductId;
    }

    public String getGooglePlayOnePriceProductId() {
        return googlePlayOnePriceProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public String getAppStoreOnePriceProductId() {
        return appStoreOnePriceProductId;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers are visible through this
     * object.
     */
    public List<OtherPaymentMethodInfo> getOtherPaymentMethods() {
        return otherPaymentMethods;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public String getHighlightedColor() {
        return highlightedColor;
    }

    public String getHighlightedText() {
        return highlightedText;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isGetSample() {
        return isGetSample;
    }

    public WidgetProductInfo getProduct() {
        return product;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNavigationHint() {
        return navigationHint;
    }

    /**
     * Chooses the cell by an exact, case-sensitive match of navigationHint: "audio" gives an
     * AudioShopCell, while "book", "Audio" or null give a SearchShopCell. TextUtils.equals is
     * null-safe, so a missing hint falls through without error.
     */
    public ContentCell toFeatureItemInfo() {
        if (TextUtils.equals(navigationHint, TYPE_NAVIGATION_AUDIO)) {
            return new AudioShopCell(this);
        }
        return new SearchShopCell(this);
    }
}
