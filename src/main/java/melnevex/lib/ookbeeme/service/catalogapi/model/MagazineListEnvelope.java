/*
 * Fixes the response wrapper's payload type to a magazine list for JSON binding.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineListEnvelope extends ApiResponse<MagazineList> {

}
