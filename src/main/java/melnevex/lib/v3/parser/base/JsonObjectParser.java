/*
 * parse builds a JSONObject from the text and hands it to the subclass's parseObject; malformed
 * text throws JSONException.
 */
package melnevex.lib.v3.parser.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectParser {
	public Object parse(String json) throws JSONException {
		return parseObject(new JSONObject(json));
	}

	protected abstract Object parseObject(JSONObject jsonObj) throws JSONException;
}
