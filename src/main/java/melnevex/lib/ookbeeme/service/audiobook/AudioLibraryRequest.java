/*
 * Fetches the audio library with a GET on the given URL and parses the reply as
 * AudioLibraryListResponse. loadDataFromNetwork only delegates to fetchResponse, so the same call
 * runs through the request framework or directly.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class AudioLibraryRequest extends AuthorizedRequest {
  public AudioLibraryRequest(String url, ApiClient apiClient) {
    super(AudioLibraryListResponse.class, url, apiClient);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  public AudioLibraryListResponse fetchResponse() throws Exception {
    return getAuthorRest().getForObject(getUrl(), AudioLibraryListResponse.class, new Object[0]);
  }
}
