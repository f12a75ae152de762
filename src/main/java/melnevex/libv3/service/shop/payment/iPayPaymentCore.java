/*
 * Answer of an iPay request. Unlike the other payment answers, its wrapper comes from ApiResponse,
 * with iPayPaymentInfo as the type argument.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Answer of an iPay payment request: on success the URL of the iPay payment page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class iPayPaymentCore extends ApiResponse<iPayPaymentCore.iPayPaymentInfo> {

    /**
     * The payload type: a success flag and the payment page URL under "requestPaymentUrl".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class iPayPaymentInfo {
        @JsonProperty("isSuccess")
        private boolean isSuccess;
        @JsonProperty("requestPaymentUrl")
        private String requestPaymentUrl;

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getRequestPaymentUrl() {
            return requestPaymentUrl;
        }
    }
}
