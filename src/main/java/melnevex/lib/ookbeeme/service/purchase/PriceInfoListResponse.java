/*
 * Concrete ApiResponse type with a PriceInfoList payload, giving Jackson a non-generic class to
 * decode into.
 */
package melnevex.lib.ookbeeme.service.purchase;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceInfoListResponse extends ApiResponse<PriceInfoList> {
}
