/*
 * Gives the response wrapper an audio list payload type so the JSON mapper can bind it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioListEnvelope extends ApiResponse<AudioList> {

}
