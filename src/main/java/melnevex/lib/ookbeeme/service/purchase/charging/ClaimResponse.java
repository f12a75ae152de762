package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Concrete subclass, so a class literal can carry the ClaimResult type argument.
 */
@i_2(ignoreUnknown = true)
public class ClaimResponse extends ApiResponse<ClaimResult> {
}
