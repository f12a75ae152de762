/*
 * ApiResponse wrapper whose payload is a single Nonce value object.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NonceResponse extends ApiResponse<Nonce> {
}
