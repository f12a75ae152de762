package melnevex.lib.v3.data.adapter.usagestorage;

import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Storage-usage entry for one downloaded format of a user library item. Size and date are set by
 * UserLibraryInfo.toUsageStorageItem from the format's folder; UsageItem keeps them.
 */
public class UsageItemUserLibraryInfo extends UsageItem {

	private UserLibraryInfo mLibraryInfo;
	private ActiveFormat mFormat;

	public UsageItemUserLibraryInfo(UserLibraryInfo info, ActiveFormat format) {
		mLibraryInfo = info;
		mFormat = format;
		// The storage screen's delete confirmation names an entry that has issue info.
		MetaMagazineIssueInfo issue = new MetaMagazineIssueInfo();
		issue.setCode(info.getIssueCode());
		issue.setName(info.getName());
		setIssueInfo(issue);
	}

	@Override
	public int getMagazineIssueType() {
		return mLibraryInfo.getMagazineIssueType();
	}

	@Override
	public String getText() {
		return mLibraryInfo.getDisplayTitleReader();
	}

	@Override
	public String getDownload() {
		return mFormat.toString();
	}

	@Override
	public String getPathPic() {
		return mLibraryInfo.getCoverUrl();
	}

	@Override
	public String getCode() {
		return mLibraryInfo.getIssueCode();
	}

	@Override
	public boolean isDisney() {
		return mLibraryInfo.isDisney();
	}

	@Override
	public ActiveFormat getFormat() {
		return mFormat;
	}
}
