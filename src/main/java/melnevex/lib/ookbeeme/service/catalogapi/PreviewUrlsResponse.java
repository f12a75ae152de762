package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.request.FileInfoListHolder;

import org.b.a.a.i_2;

/**
 * Response whose payload is a FileInfoListHolder, returned by PreviewUrlsRequest.
 */
@i_2(ignoreUnknown = true)
public class PreviewUrlsResponse extends ApiResponse<FileInfoListHolder> {
}
