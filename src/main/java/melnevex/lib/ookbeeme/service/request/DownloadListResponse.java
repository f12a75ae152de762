package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.b.a.a.i_2;

/**
 * Unknown fields are skipped; the payload is one DownloadInfo.
 */
@i_2(ignoreUnknown = true)
public class DownloadListResponse extends ApiResponse<DownloadInfo> {

}
