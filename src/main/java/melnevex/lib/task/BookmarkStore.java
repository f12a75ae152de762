package melnevex.lib.task;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;
import melnevex.lib.task.store.IssueStore;

/**
 * The user's bookmarked issues, by issue code. The codes are kept in the preferences, the issues
 * themselves in the local magazine library; a bookmark whose issue left the library is dropped.
 * Changes to the map are kept by save.
 */
public class BookmarkStore {
	private final IssueStore codes;
	private final OrmDatabaseManager library;
	private Map<String, MagazineIssueInfo> bookmarks;

	public BookmarkStore(Context context, String databaseName) {
		codes = new IssueStore(context, "bookmarks_" + databaseName);
		library = new OrmDatabaseManager(context, databaseName);
	}

	public Map<String, MagazineIssueInfo> getBookmarks() {
		if (bookmarks == null) {
			bookmarks = new LinkedHashMap<String, MagazineIssueInfo>();
			for (String code : codes.load().getData()) {
				MagazineIssueInfo issue = library.getIssueFromLib(code);
				if (issue != null) {
					bookmarks.put(code, issue);
				}
			}
		}
		return bookmarks;
	}

	public void remove(MagazineIssueInfo issue) {
		getBookmarks().remove(issue.getMagazineIssueCode());
	}

	public void save() {
		List<String> stored = codes.load().getData();
		stored.clear();
		stored.addAll(getBookmarks().keySet());
		codes.save();
	}
}
