package melnevex.lib.v3.data;

import org.json.JSONObject;

/**
 * A MagazineIssueInfo read from the v3 JSON services; its values stay in the JSON object it was read from.
 */
public class MagazineIssueInfo {
	private final JSONObject json;

	public MagazineIssueInfo(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
}
