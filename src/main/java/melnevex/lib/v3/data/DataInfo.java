package melnevex.lib.v3.data;

import org.json.JSONObject;

/**
 * A DataInfo read from the v3 JSON services; its values stay in the JSON object it was read from.
 */
public class DataInfo {
	private final JSONObject json;

	public DataInfo(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
}
