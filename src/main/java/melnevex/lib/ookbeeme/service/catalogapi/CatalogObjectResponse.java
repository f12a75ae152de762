/*
 * ApiResponse subclass typed with CatalogPayload; Jackson ignores unknown JSON properties when it
 * binds this class.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.CatalogPayload;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogObjectResponse extends ApiResponse<CatalogPayload> {
}
