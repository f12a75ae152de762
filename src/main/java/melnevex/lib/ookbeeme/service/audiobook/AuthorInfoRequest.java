/*
 * Sends a GET through getAuthorRest to the given URL and parses the reply as CountResponse;
 * loadDataFromNetwork just forwards to fetchResponse.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class AuthorInfoRequest extends AuthorizedRequest {
  public AuthorInfoRequest(String url, ApiClient apiClient) {
    super(CountResponse.class, url, apiClient);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  public CountResponse fetchResponse() throws Exception {
    return getAuthorRest().getForObject(getUrl(), CountResponse.class, new Object[0]);
  }
}
