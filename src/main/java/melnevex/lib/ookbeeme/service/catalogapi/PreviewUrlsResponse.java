/*
 * ApiResponse carrying a FileInfoListHolder, the body bound by PreviewUrlsRequest for the
 * factory's previewUrlsRequest.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.request.FileInfoListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewUrlsResponse extends ApiResponse<FileInfoListHolder> {
}
