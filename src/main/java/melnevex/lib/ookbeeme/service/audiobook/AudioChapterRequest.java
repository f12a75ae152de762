package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class AudioChapterRequest extends AuthorizedRequest {
  public AudioChapterRequest(String url, ApiClient apiClient) {
    super(FacebookAuthRequest.class, url, apiClient);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  /**
   * FacebookAuthRequest is the result type both here and in the constructor; the two must stay the
   * same.
   */
  public FacebookAuthRequest fetchResponse() throws Exception {
    return getRestTemplate().getForObject(getUrl(), FacebookAuthRequest.class, new Object[0]);
  }
}
