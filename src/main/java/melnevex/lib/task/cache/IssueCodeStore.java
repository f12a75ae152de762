package melnevex.lib.task.cache;

import android.content.Context;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.task.store.IssueStore;

/**
 * An issue store read as one entry: its key and its list of codes. The list is loaded on first
 * use; save writes back the changes made to it.
 */
public class IssueCodeStore extends IssueStore {
	private final String key;

	public IssueCodeStore(Context context, String key) {
		super(context, key);
		this.key = key;
	}

	public Map.Entry<String, List<String>> getEntry() {
		if (codes == null) {
			load();
		}
		return new AbstractMap.SimpleEntry<String, List<String>>(key, codes);
	}
}
