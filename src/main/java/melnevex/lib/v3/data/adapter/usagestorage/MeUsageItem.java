/*
 * Presents a library issue as a storage-usage entry. The display name, cover and code are read
 * live from the wrapped LibraryIssueInfo, falling back to values set through setters when no
 * library info is present. The active format decorates both the display name and the pin key. Size
 * and download text come only from setters, and items sort by modified date. It has no children
 * and no MagazineIssueInfo.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class MeUsageItem implements UsageItemTarget {

	private LibraryIssueInfo mLibraryIssueInfo;
	private String mTxtSize = "";
	private long mDatasize = 0;
	private String mDownload = "";
	private String mPathPic = "";
	private String mTxt = "";
	/**
	 * Copied from the library info at construction; 0 when the info is null.
	 */
	private int mBookType = 0;
	/**
	 * Default for non-audio items; getItemType replaces it with 2 for audio content.
	 */
	private int mItemType = 1;
	private Date mModifiedDate;
	/**
	 * Never filled, so getListChild always returns an empty list.
	 */
	private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
	private ActiveFormat mFormat = ActiveFormat.NONE;
	private boolean isDisney;

	public MeUsageItem(LibraryIssueInfo info , ActiveFormat format) {
		mLibraryIssueInfo = info;
		mFormat = format;
		if(mLibraryIssueInfo!=null)
		mBookType = mLibraryIssueInfo.getMagazineIssueType();
	}

	public boolean isDisney() {
		return isDisney;
	}
	public void setIsDisney(boolean isDisney) {
		this.isDisney = isDisney;
	}

	public void setModifiedDate(Date date) {
		mModifiedDate = date;
	}

	public int getBookType() {
		return mBookType;
	}
	
	public void setBookType(int bookType) {
		mBookType = bookType;
	}
	
	public void setTxtSize(String mTxtSize) {
		this.mTxtSize = mTxtSize;
	}

	public void setDatasizeMB(long mDatasize) {
		this.mDatasize = mDatasize;
	}

	public void setDownload(String mDownload) {
		this.mDownload = mDownload;
	}

	public void setLibraryIssueInfo(LibraryIssueInfo mLibraryIssueInfo) {
		this.mLibraryIssueInfo = mLibraryIssueInfo;
	}

	public void setText(String mTxt) {
		this.mTxt = mTxt;
	}

	public void setPathPic(String mPathPic) {
		this.mPathPic = mPathPic;
	}

	public void setItemType(int mItemType) {
		this.mItemType = mItemType;
	}

	@Override
	public int getItemType() {
		return mLibraryIssueInfo!=null
				&&mLibraryIssueInfo.getContentType() == ContentType.AUDIO
				?2:mItemType;
	}

	@Override
	public int getMagazineIssueType() {
		return mBookType;
	}

	@Override
	public LibraryIssueInfo getLibraryIssueInfo() {
		return mLibraryIssueInfo;
	}

	@Override
	public boolean isLibraryItem() {
		return mLibraryIssueInfo != null;
	}

	@Override
	public String getText() {
		// Refreshes mTxt from the library info on every call: the magazine name, or the title when
		// the name is empty.
		if (mLibraryIssueInfo != null) {
			if (TextUtils.isEmpty(mLibraryIssueInfo.getMagazineName())) {
				mTxt = mLibraryIssueInfo.getTitle();
			} else {
				mTxt = mLibraryIssueInfo.getMagazineName();
			}
		}
		// Appends the format label in parentheses unless the format is NONE: text "X" with a
		// format labelled "L" yields "X (L)".
		return getFormat() != ActiveFormat.NONE ? mTxt.concat(" (")
				.concat(getFormat().getLabel()).concat(")") : mTxt;
	}

	@Override
	public String getDownload() {
		return mDownload;
	}

	@Override
	public String getPathPic() {
		String cpPath = mPathPic;
		if (mLibraryIssueInfo != null) {
			// The library cover URL wins; mPathPic is used when that URL is null or when there is
			// no library info.
			if (mLibraryIssueInfo.getCoverImageUrl() != null) {
				cpPath = mLibraryIssueInfo.getCoverImageUrl();
			} else {
				cpPath = mPathPic;
			}
		}
		return cpPath;
	}

	@Override
	public String getSizeText() {
		return mTxtSize;
	}

	@Override
	public String getPinKeyCode() {
		// Includes the format so one issue pinned in two formats gets two separate keys; without
		// library info the code part is empty.
		String code = "key_user_storage_prefix_pin_" + getCode() + "_"
				+ getFormat().toString();
		return code;
	}

	@Override
	public String getCode() {
		return mLibraryIssueInfo != null ? mLibraryIssueInfo.getCode() : "";
	}

	@Override
	public List<UsageItemTarget> getListChild() {
		return emptyArrayList;
	}

	@Override
	public long getDataSizeMB() {
		return mDatasize;
	}

	@Override
	public Date getDateTime() {
		// An unset date reads as the current time, so such items sort as newest at the moment of
		// comparison.
		if(this.mModifiedDate==null){
			return new Date(System.currentTimeMillis());
		} 
		return this.mModifiedDate;
	}

	@Override
	public int compareTo(UsageItemTarget another) {
		// Ascending by date.
		return this.getDateTime().compareTo(another.getDateTime());
	}

	@Override
	public MagazineIssueInfo getIssueInfo() {
		return null;
	}

	@Override
	public ActiveFormat getFormat() {
		// A null format passed to the constructor is treated as NONE.
		return mFormat==null ? ActiveFormat.NONE : mFormat;
	}

	@Override
	public ObAudioUserData getAudioUserData() {
		// Requires library info, and builds new audio data from it on each call.
		return new ObAudioUserData(this.getLibraryIssueInfo().toUserLibraryInfo().toAudioRetrieveLibraryInfo());
	}


}
