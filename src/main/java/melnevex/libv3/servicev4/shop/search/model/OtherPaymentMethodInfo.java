/*
 * Holds one alternative payment option read from JSON: a product id paired with a method code.
 * Both are read-only through their getters and are null when the key is absent.
 */
package melnevex.libv3.servicev4.shop.search.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherPaymentMethodInfo {
    @JsonProperty("productId")
    private String productId;
    @JsonProperty("methodCode")
    private String methodCode;

    public String getProductId() {
        return productId;
    }

    public String getMethodCode() {
        return methodCode;
    }

}
