package melnevex.lib.v3.data;

import org.json.JSONObject;

/**
 * A MagazineInfo read from the v3 JSON services; its values stay in the JSON object it was read from.
 */
public class MagazineInfo {
	private final JSONObject json;

	public MagazineInfo(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
}
