package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is one Nonce. FetchNonceRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class NonceResponse extends ApiResponse<Nonce> {
}
