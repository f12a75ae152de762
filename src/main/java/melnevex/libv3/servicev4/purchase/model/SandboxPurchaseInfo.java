/*
 * Read-only holder for one sandbox purchase option, with the same fields as the free option plus a
 * promotion text. Jackson fills the annotated private fields and skips unknown JSON properties.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SandboxPurchaseInfo implements Serializable {


    @JsonProperty(value = "purchaseCode")
    private String purchaseCode;
    @JsonProperty(value = "promotionText")
    private String promotionText;

    @JsonProperty(value = "title")
    private String title;
    /**
     * Defaults to 0 when the JSON has no issueAmount.
     */
    @JsonProperty(value = "issueAmount")
    private int issueAmount;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getTitle() {
        return title;
    }

    public int getIssueAmount() {
        return issueAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
