package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of a submitted purchase; the payload is one PurchaseInfo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResponse extends ApiResponse<PurchaseInfo> {
}
