package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Typed as ApiResponse of PromoItem, whose entries may nest more.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class PromoListResponse extends ApiResponse<PromoItem> {
}
