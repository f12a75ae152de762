/*
 * Jackson target for a SMART payment answer: a nested TransactionResult under "result" with a
 * success flag, a message and a URI.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of a SMART payment transaction: on success the URI to continue the payment at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPaymentTransactionCore {
    @JsonProperty("result")
    private TransactionResult result;

    public TransactionResult getResult() {
        return result;
    }

    /**
     * Ignores unknown keys of the nested object through its own annotation.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TransactionResult {
        @JsonProperty("isSuccess")
        private boolean isSuccess;
        @JsonProperty("message")
        private String message;
        /**
         * Read from the JSON key "uri", not "url" as in the web checkout answer.
         */
        @JsonProperty("uri")
        private String uri;

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getMessage() {
            return message;
        }

        public String getUri() {
            return uri;
        }
    }
}
