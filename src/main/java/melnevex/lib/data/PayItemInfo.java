/*
 * Holds one line of a payment, with its purchase code, issue count and product type, either read
 * by Jackson or built through the three-value constructor.
 */
package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One line of a payment: what is bought, how many issues, and the kind of product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayItemInfo implements Serializable {
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    @JsonProperty("issueCount")
    private int issueCount;
    @JsonProperty("type")
    private String type;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the annotated
     * fields.
     */
    public PayItemInfo() {
    }

    /**
     * Builds a line in code, for example a purchase code with an issue count of 1.
     */
    public PayItemInfo(String purchaseCode, int issueCount, String type) {
        this.purchaseCode = purchaseCode;
        this.issueCount = issueCount;
        this.type = type;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public String getType() {
        return type;
    }
}
