/*
 * Parses a response into an ApiResponse of BannerItem values, ignoring unknown keys.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class BannerItemListResponse extends ApiResponse<BannerItem> {
}
