package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The pages of a book; the payload is a PageInfoListHolder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageListResponse extends ApiResponse<PageInfoListHolder> {
}
