/*
 * Read-only model of a chapter's streaming data, bound by Jackson from snake_case keys, that also
 * picks one playable HLS address from up to four URL fields.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChapterStreamingUrlInfo {

	@JsonProperty("hls_streaming_url")
	private String hls_streaming_url;
	@JsonProperty("hls_streaming_url_480")
	private String hls_streaming_url_480;
	@JsonProperty("hls_streaming_url_720")
	private String hls_streaming_url_720;
	@JsonProperty("hls_streaming_url_1080")
	private String hls_streaming_url_1080;
	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("duration")
	private int duration;

	public String getHls_streaming_url() {
		return hls_streaming_url;
	}

	public String getHls_streaming_url_480() {
		return hls_streaming_url_480;
	}

	public String getHls_streaming_url_720() {
		return hls_streaming_url_720;
	}

	public String getHls_streaming_url_1080() {
		return hls_streaming_url_1080;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Checks the URLs in a fixed order (default, 480, 720, 1080) and returns the first that is
	 * neither null nor empty, or an empty string when all four are empty; for example, a null
	 * default, an empty 480 and a set 720 yield the 720 URL even when 1080 is also set.
	 */
	public String getFirstAvailableUrl() {
		String result = "";

		if (!TextUtils.isEmpty(hls_streaming_url)) {
			result = hls_streaming_url;
		} else if (!TextUtils.isEmpty(hls_streaming_url_480)) {
			result = hls_streaming_url_480;
		} else if (!TextUtils.isEmpty(hls_streaming_url_720)) {
			result = hls_streaming_url_720;
		} else if (!TextUtils.isEmpty(hls_streaming_url_1080)) {
			result = hls_streaming_url_1080;
		}
		return result;
	}
}
