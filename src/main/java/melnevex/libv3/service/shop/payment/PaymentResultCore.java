/*
 * Jackson target for a web checkout answer: a nested PaymentResult under "result" with a success
 * flag, a message and the payment page URL.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of a web checkout: on success the URL of the payment page to open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentResultCore {
    @JsonProperty("result")
    private PaymentResult result;

    public PaymentResult getResult() {
        return result;
    }

    /**
     * Also ignores unknown keys, since the class-level annotation does not reach nested classes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PaymentResult {
        @JsonProperty("isSuccess")
        private boolean isSuccess;
        @JsonProperty("message")
        private String message;
        @JsonProperty("url")
        private String url;

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }
    }
}
