/*
 * Network loader that fetches an AudioBookInfoList by HTTP GET from the URL given at construction;
 * loadDataFromNetwork delegates to fetchAudioBooks, which uses the inherited RestTemplate.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class AudioBookListRequest extends NetworkDataLoader {
	public AudioBookListRequest(String url) {
		super(url, AudioBookInfoList.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {

		return fetchAudioBooks();
	}

	public AudioBookInfoList fetchAudioBooks() throws Exception
	{
		AudioBookInfoList bookList =  getRestTemplate().getForObject(getUrl(), AudioBookInfoList.class);
		return bookList;
	}
}
