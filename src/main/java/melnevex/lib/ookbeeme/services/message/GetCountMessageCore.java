/*
 * Jackson-mapped ApiResponse typed with GetCountMessageInfo; any unknown JSON fields are ignored
 * when reading.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCountMessageCore extends ApiResponse<GetCountMessageInfo> {

}
