package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One book, magazine issue or audio book of the catalog; the payload is a CatalogItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookIssueResponse extends ApiResponse<CatalogItem> {
}
