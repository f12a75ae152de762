package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Response type of bookListRequest, catalogBookRequest and catalogRequest in
 * CatalogRequestFactory.
 */
@i_2(ignoreUnknown = true)
public class CatalogListResponse extends ApiResponse<CatalogInfo> {
}
