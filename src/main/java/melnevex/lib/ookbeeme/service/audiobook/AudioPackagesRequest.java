/*
 * Sends a GET to the given URL without an ApiClient and parses the reply as AudioPackagesResponse;
 * any request or parse error propagates from fetchResponse.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class AudioPackagesRequest extends NetworkDataLoader {
  public AudioPackagesRequest(String url) {
    super(url, AudioPackagesResponse.class);
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return fetchResponse();
  }

  public AudioPackagesResponse fetchResponse() throws Exception {

    return getRestTemplate().getForObject(getUrl(), AudioPackagesResponse.class, new Object[0]);
  }
}
