package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class AudioChapterRequest extends AuthorizedRequest {
  public AudioChapterRequest(String url, ApiClient apiClient) {
    super(AudioWidgetInfoResponse.class, url, apiClient);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  /**
   * AudioWidgetInfoResponse is the result type both here and in the constructor; the two must stay
   * the same.
   */
  public AudioWidgetInfoResponse fetchResponse() throws Exception {
    return getRestTemplate().getForObject(getUrl(), AudioWidgetInfoResponse.class, new Object[0]);
  }
}
