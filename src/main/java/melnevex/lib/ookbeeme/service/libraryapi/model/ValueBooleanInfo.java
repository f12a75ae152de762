/*
 * Wraps one boolean named value, filled by Jackson or from an org.json object.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueBooleanInfo {
	@JsonProperty("value")
	private boolean value;

	public ValueBooleanInfo() {

	}

	/**
	 * optBoolean falls back to false when the value key is absent or cannot be read as a boolean.
	 */
	public ValueBooleanInfo(JSONObject json) {
		value = json.optBoolean("value");
	}

	public boolean getValue() {
		return this.value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
