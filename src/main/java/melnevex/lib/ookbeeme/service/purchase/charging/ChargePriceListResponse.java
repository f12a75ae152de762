package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.purchase.PriceInfoList;
import org.b.a.a.i_2;

/**
 * Same payload type as PriceInfoListResponse, but the subclass gives a distinct class literal.
 */
@i_2(ignoreUnknown = true)
public class ChargePriceListResponse extends ApiResponse<PriceInfoList> {
}
