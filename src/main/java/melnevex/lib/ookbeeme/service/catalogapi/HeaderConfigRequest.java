/*
 * Sends a POST to the given URL through the custom-header rest template and decodes the reply as
 * ApiResult.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.HeaderAwareRequest;

public class HeaderConfigRequest extends HeaderAwareRequest {
  @Override
  public Object loadDataFromNetwork() throws Exception {
    return fetchHeaderConfig();
  }

  public HeaderConfigRequest(String url) {
    super(url, ApiResult.class);
  }

  public ApiResult fetchHeaderConfig() throws Exception {
    // The null request object means the POST carries no body.
    return getCustomHeaderRest().postForObject(getUrl(), null, ApiResult.class);
  }
}
