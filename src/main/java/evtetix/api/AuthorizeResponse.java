package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is an AccessToken2. AuthorizeRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class AuthorizeResponse extends ApiResponse<AccessToken2> {
}
