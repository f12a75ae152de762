/*
 * Describes one purchase option from the "others" group. Besides a title, promotion text and
 * image, it carries a priced offer with a currency and its own list of local payment channels.
 * Jackson fills the private fields by their annotated names and skips unknown properties. With no
 * setters, an instance is read-only after deserialization.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OthersPurchaseInfo implements Serializable {

    /**
     * Numeric price, kept apart from the display string in priceText; a missing price leaves 0.0.
     */
    @JsonProperty(value = "price")
    private float price;
    @JsonProperty(value = "priceText")
    private String priceText;
    @JsonProperty(value = "purchaseCode")
    private String purchaseCode;
    @JsonProperty(value = "method")
    private String method;
    @JsonProperty(value = "promotionText")
    private String promotionText;
    @JsonProperty(value = "title")
    private String title;
    @JsonProperty(value = "currencyCode")
    private String currencyCode;
    /**
     * Defaults to 0 when the JSON has no issueAmount.
     */
    @JsonProperty(value = "issueAmount")
    private int issueAmount;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;
    /**
     * Has no default list, so it is null when the JSON has no channel key; getChannel returns this
     * same list, not a copy.
     */
    @JsonProperty(value = "channel")
    private List<OthersLocalPaymentChannelInfo> channel;

    public float getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getMethod() {
        return method;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getIssueAmount() {
        return issueAmount;
    }


    public String getImageUrl() {
        return imageUrl;
    }


    public List<OthersLocalPaymentChannelInfo> getChannel() {
        return channel;
    }
}
