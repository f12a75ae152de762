/*
 * ApiResponse carrying a CatalogItemGroups, returned by the factory's magazineListRequest; unknown
 * keys are skipped.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogGroupsResponse extends ApiResponse<CatalogItemGroups> {
}
