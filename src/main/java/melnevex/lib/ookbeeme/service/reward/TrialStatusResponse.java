/*
 * Wraps a TrialStatus as ApiResponse data, skipping unknown properties.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrialStatusResponse extends ApiResponse<TrialStatus> {
}
