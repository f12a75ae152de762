package melnevex.lib.task.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.task.LoadResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A list of issue codes kept in the app preferences under a key. load reads the list afresh;
 * callers change that list in place and save writes it back.
 */
public class IssueStore {
	private static final String PREFERENCES = "issue_store";

	private final SharedPreferences preferences;
	private final String key;
	protected List<String> codes;

	public IssueStore(Context context, String key) {
		this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		this.key = key;
	}

	public LoadResult<List<String>> load() {
		codes = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(preferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				codes.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new LoadResult<List<String>>(codes);
	}

	public void save() {
		if (codes == null) {
			return;
		}
		JSONArray array = new JSONArray();
		for (String code : codes) {
			array.put(code);
		}
		preferences.edit().putString(key, array.toString()).apply();
	}
}
