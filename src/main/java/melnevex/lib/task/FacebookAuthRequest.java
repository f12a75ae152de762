package melnevex.lib.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsers of a sign-in reply; a subclass reads its result out of the reply object.
 */
public abstract class FacebookAuthRequest {

    protected abstract Object parseCore(JSONObject response) throws JSONException;
}
