/*
 * Read-only holder for one free purchase option, filled by Jackson from JSON through the annotated
 * private fields. Unknown JSON properties are skipped, and with no setters the values come only
 * from deserialization.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FreePurchaseInfo implements Serializable {

    @JsonProperty(value = "purchaseCode")
    private String purchaseCode;

    @JsonProperty(value = "title")
    private String title;
    /**
     * Stays 0 when the JSON omits issueAmount.
     */
    @JsonProperty(value = "issueAmount")
    private int issueAmount;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;

    public String getPurchaseCode() {
        return purchaseCode;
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
