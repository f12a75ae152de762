package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Storage-usage entry for one downloaded format of a user library item. Size and date are set by
 * UserLibraryInfo.toUsageStorageItem from the format's folder.
 */
public class UsageItemUserLibraryInfo implements UsageItemTarget {

	private UserLibraryInfo mLibraryInfo;
	private ActiveFormat mFormat;
	private String mTxtSize = "";
	private long mDatasize = 0;
	private Date mModifiedDate;
	private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();

	public UsageItemUserLibraryInfo(UserLibraryInfo info, ActiveFormat format) {
		mLibraryInfo = info;
		mFormat = format;
	}

	@Override
	public int getItemType() {
		return 1;
	}

	@Override
	public int getMagazineIssueType() {
		return mLibraryInfo.getMagazineIssueType();
	}

	@Override
	public LibraryIssueInfo getLibraryIssueInfo() {
		return null;
	}

	@Override
	public MagazineIssueInfo getIssueInfo() {
		return null;
	}

	@Override
	public ObAudioUserData getAudioUserData() {
		return null;
	}

	@Override
	public boolean isLibraryItem() {
		return false;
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

	public void setSizeText(String txtSize) {
		mTxtSize = txtSize;
	}

	@Override
	public String getSizeText() {
		return mTxtSize;
	}

	@Override
	public String getPinKeyCode() {
		return "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
	}

	@Override
	public String getCode() {
		return mLibraryInfo.getIssueCode();
	}

	@Override
	public List<UsageItemTarget> getListChild() {
		return emptyArrayList;
	}

	public void setDatasizeMB(long size) {
		mDatasize = size;
	}

	@Override
	public long getDataSizeMB() {
		return mDatasize;
	}

	public void setModifiedDate(Date date) {
		mModifiedDate = date;
	}

	@Override
	public Date getDateTime() {
		// Without a modified date the item compares as the current time, like UsageItem.
		if (mModifiedDate == null) {
			return new Date(System.currentTimeMillis());
		}
		return mModifiedDate;
	}

	@Override
	public boolean isDisney() {
		return mLibraryInfo.isDisney();
	}

	@Override
	public ActiveFormat getFormat() {
		return mFormat;
	}

	@Override
	public int compareTo(UsageItemTarget another) {
		return getDateTime().compareTo(another.getDateTime());
	}
}
