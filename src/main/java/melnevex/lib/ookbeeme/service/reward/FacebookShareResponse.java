/*
 * Typed ApiResponse whose data is a FacebookShareResult; unknown JSON properties are skipped.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookShareResponse extends ApiResponse<FacebookShareResult> {

}
