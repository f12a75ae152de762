/*
 * Holds one Google purchase option that Jackson reads from JSON into the annotated private fields,
 * ignoring unknown properties. Unlike the free, sandbox and others option models, it has setters
 * for productId, title and promotionText, so an option can also be built or changed in code.
 * imageUrl has no setter and stays null unless the JSON supplies it.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GooglePurchaseInfo implements Serializable {

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty(value = "productId")
    private String productId;

    @JsonProperty(value = "title")
    private String title;
    @JsonProperty(value = "promotionText")
    private String promotionText;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;


    public String getProductId() {
        return productId;
    }

    public String getPromotionText() {
        return promotionText;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
