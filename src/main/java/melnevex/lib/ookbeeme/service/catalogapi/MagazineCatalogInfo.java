/*
 * CatalogInfo subtype adding no members; Jackson ignores unknown properties.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineCatalogInfo extends CatalogInfo {
}
