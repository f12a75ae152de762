/*
 * ApiResponse carrying one CatalogInfo, the result of the factory's book-list requests.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogListResponse extends ApiResponse<CatalogInfo> {
}
