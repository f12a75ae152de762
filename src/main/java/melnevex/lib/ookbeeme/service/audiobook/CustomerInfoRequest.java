/*
 * Sends a DELETE to the given URL and returns a new ApiResult.create() instead of any server body;
 * an error from the call propagates to the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class CustomerInfoRequest extends AuthorizedRequest {
  public CustomerInfoRequest(String url, ApiClient apiClient) {
    super(ApiResult.class, url, apiClient);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  public ApiResult fetchResponse() throws Exception {
    getRestTemplate().delete(getUrl(), new Object[] { ApiResult.class });
    return ApiResult.create();
  }
}
