/*
 * Builds a MagazineIssueInfo from a JSON object by passing it to that class's constructor;
 * parseObject routes through a protected typed method that subclasses can replace.
 */
package melnevex.lib.v3.data.jsonparsers;

import melnevex.lib.v3.data.MagazineIssueInfo;
import melnevex.lib.v3.parser.base.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueInfoParser extends JsonObjectParser{
	@Override
	protected Object parseObject(JSONObject jsonObj) throws JSONException {
		return parseMagazineIssueInfo(jsonObj);
	}
	
	protected MagazineIssueInfo parseMagazineIssueInfo(JSONObject jsonObj) throws JSONException {
		return new MagazineIssueInfo(jsonObj);
	}
}
