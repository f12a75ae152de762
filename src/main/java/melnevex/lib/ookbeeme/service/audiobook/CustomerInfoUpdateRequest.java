/*
 * Sends a POST with no body to the given URL, drops whatever the server returns, and hands back
 * ApiResult.create(); exceptions from the call propagate.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class CustomerInfoUpdateRequest extends AuthorizedRequest {
  public CustomerInfoUpdateRequest(String url, ApiClient apiClient) {
    super(ApiResult.class, url, apiClient);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  public ApiResult fetchResponse() throws Exception {

    getRestTemplate().postForObject(getUrl(), null, ApiResult.class, new Object[] {});
    return ApiResult.create();
  }
}
