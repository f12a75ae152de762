package melnevex.lib.v3.data.adapter.mylibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The library items of one group (a book series or a magazine), in the order they were added.
 */
public class UserLibraryGroupItemInfo {
	private String groupName;
	private List<UserLibraryInfo> userLibraryInfos = new ArrayList<UserLibraryInfo>();

	public UserLibraryGroupItemInfo(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<UserLibraryInfo> getUserLibraryInfos() {
		return userLibraryInfos;
	}

	public void addUserLibraryInfo(UserLibraryInfo info) {
		userLibraryInfos.add(info);
	}

	public int getIssuesCount() {
		return userLibraryInfos.size();
	}
}
