/*
 * One shop promotion entry as Jackson reads it from JSON: the orderId integer, an image URL, a
 * link URL and the expiry as a raw string. Unknown keys are skipped, and absent keys leave 0 or
 * null.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPromotionInfo implements Serializable {
    @JsonProperty("orderId")
    private int orderId;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("expiredDate")
    private String expiredDate;

    public int getOrderId() {
        return orderId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getExpiredDate() {
        return expiredDate;
    }
}
