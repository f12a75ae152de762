package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Whether the user may buy a Google Play product: result code 0 allows it, any other code comes
 * with a message saying why not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CanPurchaseProductGooglePlayRequestResult {
    @JsonProperty("result")
    private PurchaseCheck result;

    public PurchaseCheck getResult() {
        return result;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PurchaseCheck {
        @JsonProperty("resultCode")
        private int resultCode;
        @JsonProperty("message")
        private String message;

        public int getResultCode() {
            return resultCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
