package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Response type of magazineListRequest; its payload is a CatalogItemGroups.
 */
@i_2(ignoreUnknown = true)
public class CatalogGroupsResponse extends ApiResponse<CatalogItemGroups> {
}
