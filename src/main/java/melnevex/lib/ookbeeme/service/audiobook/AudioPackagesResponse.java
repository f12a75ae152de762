package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The class of json response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioPackagesResponse extends ApiResponse<AudioPackagesList> {

}
