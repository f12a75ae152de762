package melnevex.lib.ookbeeme.service.subscription;

import org.b.a.a.i_2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Concrete subclass that fixes the response type to CorporateInfo, so it can be passed as a class
 * literal.
 */
@i_2(ignoreUnknown = true)
public class CorporateInfoResponse extends ApiResponse<CorporateInfo> {

}
