/*
 * Parses a response into an ApiResponse of BannerInfo values, ignoring unknown keys.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class BannerListResponse extends ApiResponse<BannerInfo> {
}
