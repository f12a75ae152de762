/*
 * Typed API response wrapper whose items are AudioBookInfo, ignoring unknown JSON fields.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioBookInfoList extends ApiResponse<AudioBookInfo>{

}
