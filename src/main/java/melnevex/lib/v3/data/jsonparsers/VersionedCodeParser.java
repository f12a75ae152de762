/*
 * Builds a VersionedCode from the JSON fields Code, Hash, Revision and SortIndex; parseObject
 * delegates to the protected typed method.
 */
package melnevex.lib.v3.data.jsonparsers;

import melnevex.lib.v3.data.VersionedCode;
import melnevex.lib.v3.parser.base.JsonObjectParser;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionedCodeParser extends JsonObjectParser {
	@Override
	protected Object parseObject(JSONObject jsonObj) throws JSONException {
		return parseVersionedCode( jsonObj );
	}
	
	protected VersionedCode parseVersionedCode(JSONObject jsonObj) throws JSONException { 
		// Code, Revision and SortIndex are required: getString and getInt throw JSONException when
		// the key is missing.
		final String code = jsonObj.getString("Code");
		// Optional: optString returns an empty string instead of throwing when the key is absent.
		final String hash = jsonObj.optString("Hash");
		final int revision = jsonObj.getInt("Revision");
		final int sortIndex = jsonObj.getInt("SortIndex");
		// The argument order differs from the read order: code, revision, sortIndex, hash.
		return new VersionedCode(code,revision,sortIndex,hash);
	}
	
}
