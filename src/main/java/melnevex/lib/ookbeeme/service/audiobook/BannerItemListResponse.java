package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Typed as ApiResponse of BannerItem, whose entries may hold nested widgets.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class BannerItemListResponse extends ApiResponse<BannerItem> {
}
