/*
 * Response envelope whose payload type is CorporateInfo; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.subscription;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CorporateInfoResponse extends ApiResponse<CorporateInfo> {

}
