/*
 * Response envelope whose payload type is IdList; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.ids;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdListResponse extends ApiResponse<IdList> {

}
