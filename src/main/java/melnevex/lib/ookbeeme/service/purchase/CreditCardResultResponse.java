package melnevex.lib.ookbeeme.service.purchase;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Concrete subclass, so a class literal can carry the CreditCardResult type argument.
 */
@i_2(ignoreUnknown = true)
public class CreditCardResultResponse extends ApiResponse<CreditCardResult> {
}
