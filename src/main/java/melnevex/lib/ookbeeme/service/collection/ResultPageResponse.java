/*
 * Response envelope whose payload type is ResultPage; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.collection;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultPageResponse extends ApiResponse<ResultPage> {

}
