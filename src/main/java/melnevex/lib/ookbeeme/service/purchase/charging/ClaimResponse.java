/*
 * Concrete ApiResponse type whose payload is a ClaimResult; ClaimOtpTask decodes into it.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimResponse extends ApiResponse<ClaimResult> {
}
