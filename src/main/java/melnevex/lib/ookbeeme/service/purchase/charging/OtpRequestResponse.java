package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Concrete subclass, so a class literal can carry the OtpRequestResult type argument.
 */
@i_2(ignoreUnknown = true)
public class OtpRequestResponse extends ApiResponse<OtpRequestResult> {
}
