/*
 * Concrete ApiResponse type that reuses PriceInfoList as its payload, so charging price lists
 * decode into the same PriceInfo2 entries.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.purchase.PriceInfoList;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChargePriceListResponse extends ApiResponse<PriceInfoList> {
}
