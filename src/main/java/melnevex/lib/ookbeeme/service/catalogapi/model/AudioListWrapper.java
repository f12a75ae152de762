package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

// simple wrapper
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioListWrapper extends ApiResponse<AudioList> {
	
}
