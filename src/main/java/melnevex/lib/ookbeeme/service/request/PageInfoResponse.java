/*
 * API envelope whose payload is a ViewerInfo with pages, config and member info.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PageInfoResponse extends ApiResponse<ViewerInfo> {
}
