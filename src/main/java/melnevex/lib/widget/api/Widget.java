/*
 * Jackson-mapped description of one widget from the widget API, with unknown JSON fields ignored
 * and child widgets nested under Subwidgets. Most fields map straight to JSON properties. Average
 * rating, review count and save label are instead read from the OptionalParams entries on first
 * access and cached in fields. The cache fields use sentinels to mean "not yet read": -1 for the
 * numbers and null for the label.
 */
package melnevex.lib.widget.api;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Widget {

    @JsonProperty("Description")
    private String description;

    @JsonProperty("HeadImageUrl")
    private String headImageUrl;

    @JsonProperty("Id")
    private String widgetId;

    @JsonProperty("ImageUrl")
    private String imageUrl;

    @JsonProperty("ItemCode")
    private String itemCode;

    @JsonProperty("ItemType")
    private int itemType;

    @JsonProperty("LinkUrl")
    private String linkUrl;

    @JsonProperty("OptionalParams")
    private List<OptionalParam> optionalParams;

    @JsonProperty("OrderWidget")
    private int orderWidget;

    @JsonProperty("ParentId")
    private int parentId;

    @JsonProperty("ParentPredefinedId")
    private String parentPredefinedId;

    @JsonProperty("PredefinedId")
    private String predefinedId;

    @JsonProperty("Price")
    private String price;

    @JsonProperty("Subwidgets")
    private List<Widget> subwidgets;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Type")
    private int type;

    @JsonProperty("RemainingIssue")
    private int remainingIssue;

    @JsonProperty("ReserverCount")
    private int reserverCount;

    // Values read lazily from the optional params

    private double averageRating = -1.0;
    /**
     * Together with averageRating above, -1 marks the value as not yet read from the optional
     * params; saveLabel uses null for the same.
     */
    private int numberOfReview = -1;
    private String saveLabel;

    public void setItemType(int itemType) {

        this.itemType = itemType;
    }

    public String getDescription() {
        return description;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemCode() {
        return itemCode;
    }

    public int getItemType() {
        return itemType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<OptionalParam> getOptionalParams() {
        return optionalParams;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentPredefinedId() {
        return parentPredefinedId;
    }

    public String getPredefinedId() {
        return predefinedId;
    }

    public String getPrice() {
        return price;
    }

    public List<Widget> getSubwidgets() {
        return subwidgets;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getRemainingIssue() {
        return remainingIssue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReserverCount() {
        return reserverCount;
    }

    /**
     * A missing AverageRating entry caches 0. A present one is parsed, and a non-numeric value
     * throws NumberFormatException on every call, since nothing is cached then.
     */
    public double getAverageRating() {
        if (averageRating == -1) {
            OptionalParam rating = findOptionalParam("AverageRating");
            if (rating == null) {
                averageRating = 0;
            } else {
                averageRating = Double.parseDouble(rating.getValue());
            }
        }
        return averageRating;
    }

    /**
     * Same pattern for NumberOfReview: a missing entry caches 0, otherwise the value is parsed
     * with Integer.parseInt.
     */
    public int getNumberOfReview() {
        if (numberOfReview == -1) {
            OptionalParam numOfReview = findOptionalParam("NumberOfReview");
            if (numOfReview == null) {
                numberOfReview = 0;
            } else {
                numberOfReview = Integer.parseInt(numOfReview.getValue());
            }
        }
        return numberOfReview;
    }

    /**
     * A missing Save entry caches the empty string, so the lookup is not repeated. An entry whose
     * value is null leaves the field null, and the search runs again on each call.
     */
    public String getSaveLabel() {
        if (saveLabel == null) {
            OptionalParam saveLabel = findOptionalParam("Save");
            if (saveLabel == null) {
                this.saveLabel = "";
            } else {
                this.saveLabel = saveLabel.getValue();
            }
        }
        return saveLabel;
    }

    /**
     * First entry whose key equals the given one exactly (case-sensitive), or null when the list
     * is null or has no match. Each entry's key must be non-null, since equals is called on it.
     */
    private OptionalParam findOptionalParam(String key) {
        if (optionalParams != null) {
            for (OptionalParam optionalParam : optionalParams) {
                if (optionalParam.getKey().equals(key)) {
                    return optionalParam;
                }
            }
        }
        return null;
    }

}
