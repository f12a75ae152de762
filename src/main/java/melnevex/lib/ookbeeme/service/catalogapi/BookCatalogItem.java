package melnevex.lib.ookbeeme.service.catalogapi;

import org.b.a.a.i_2;

/**
 * Adds no fields or behaviour to CatalogInfo.
 */
@i_2(ignoreUnknown = true)
public class BookCatalogItem extends CatalogInfo {
}
