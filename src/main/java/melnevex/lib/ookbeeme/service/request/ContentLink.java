package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Id and URL pair, read-only once deserialized.
 */
@i_2(ignoreUnknown = true)
public class ContentLink {

	@m("contentId")
	private String contentId;

	@m("contentUrl")
	private String contentUrl;

	public String getContentId() {
		return contentId;
	}

	public String getContentUrl() {
		return contentUrl;
	}

}
