package melnevex.lib.ookbeeme.service.ids;

import org.b.a.a.i_2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Concrete subclass that fixes the response type to IdList.
 */
@i_2(ignoreUnknown = true)
public class IdListResponse extends ApiResponse<IdList> {

}
