package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Typed as ApiResponse of AudioCatalogInfo, each of which names a widget URL.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class CatalogListResponse extends ApiResponse<AudioCatalogInfo> {
}
