package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The chapters of an audio book in the user's library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookAuthRequest extends ApiResponse<AudioChapterList> {
}
