/*
 * ApiResponse wrapper whose payload is the AccessToken2 returned by authorization.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizeResponse extends ApiResponse<AccessToken2> {
}
