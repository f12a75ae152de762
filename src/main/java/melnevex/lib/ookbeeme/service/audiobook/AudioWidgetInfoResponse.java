/*
 * Typed API response whose payload is an AudioChapterList; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioWidgetInfoResponse extends ApiResponse<AudioChapterList> {

}
