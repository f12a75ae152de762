/*
 * Binds the generic ApiResponse wrapper to CatalogProduct, so Jackson can read a product response
 * and skip unknown keys.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogProductResponse extends ApiResponse<CatalogProduct> {
}
