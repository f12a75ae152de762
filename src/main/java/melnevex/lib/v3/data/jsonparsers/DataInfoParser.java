/*
 * Turns a JSON object into a DataInfo by handing it to the DataInfo constructor; parseObject
 * delegates to the protected typed method, so subclasses can override the conversion.
 */
package melnevex.lib.v3.data.jsonparsers;

import melnevex.lib.v3.data.DataInfo;
import melnevex.lib.v3.parser.base.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DataInfoParser extends JsonObjectParser{
	@Override
	protected Object parseObject(JSONObject jsonObj) throws JSONException {
		return parseDataInfo(jsonObj);
	}
	protected DataInfo parseDataInfo(JSONObject jsonObj) throws JSONException {
		return new DataInfo(jsonObj);
	}
}
