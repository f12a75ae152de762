/*
 * Typed API response carrying a CrossSaleList payload; unknown keys are ignored.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrossSaleResponse extends ApiResponse<CrossSaleList> {
}
