/*
 * Builds a MagazineInfo from a JSON object by passing it to the MagazineInfo constructor;
 * parseObject routes through a protected typed method that subclasses can replace.
 */
package melnevex.lib.v3.data.jsonparsers;

import melnevex.lib.v3.data.MagazineInfo;
import melnevex.lib.v3.parser.base.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfoParser extends JsonObjectParser{
	@Override
	protected Object parseObject(JSONObject jsonObj) throws JSONException {
		return parseMagazineInfo(jsonObj);
	}
	
	protected MagazineInfo parseMagazineInfo(JSONObject jsonObj) throws JSONException {
		return new MagazineInfo(jsonObj);
	}
}
