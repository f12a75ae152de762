/*
 * Catalog entry type that adds nothing to CatalogInfo and skips unknown JSON keys.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookCatalogItem extends CatalogInfo {
}
