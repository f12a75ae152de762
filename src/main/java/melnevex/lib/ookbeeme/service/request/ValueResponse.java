package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Unknown fields are skipped; the payload is one ValueHolder.
 */
@i_2(ignoreUnknown = true)
public class ValueResponse extends ApiResponse<ValueHolder> {

}
