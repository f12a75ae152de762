/*
 * Storage-usage entry backed either by a LibraryIssueInfo or by a local MagazineIssueInfo, with
 * library data taking precedence for cover, code and format. The issue-info constructor copies the
 * magazine name, cover path and magazine type up front. Other fields are filled through setters.
 * Items have no children and sort by modified date, with an unset date read as now.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItem implements UsageItemTarget {

	private LibraryIssueInfo _libInfo;
	private String _txtSize = "";
	private long mDatasize = 0;
	private String download = "";
	private String pathPic = "";
	private String mTxt = "";
	private MagazineIssueInfo mIssueInfo;
	private File sourceFile;
	private int mItemType = 1;
	private Date mModifiedDate;
	/**
	 * Stays 1 unless a setter changes it or the issue-info constructor copies the magazine type.
	 */
	private int mBookType = 1;
	private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();

	public UsageItem() {
	}

	public UsageItem(MagazineIssueInfo info) {
		// info must be non-null; the name, picture path and book type are captured once here.
		mIssueInfo = info;
		mTxt = mIssueInfo.getMagazineName();
		// Runs the cover lookup now so that pathPic holds the local-file form when the issue has
		// no cover URL.
		pathPic = getPathPic();
		mBookType = info.getMagazineType();
	}

	public UsageItem(LibraryIssueInfo info) {
		_libInfo = info;
	}

	public void setItemType(int mItemType) {
		this.mItemType = mItemType;
	}

	public boolean isDisney() {
		return false;
	}
	
	public int getItemType() {
		return mItemType;
	}

	@Override
	public int getMagazineIssueType() {
		return mBookType;
	}

	public void setBookType(int bookType) {
		mBookType = bookType;
	}

	public void setModifiedDate(Date date) {
		mModifiedDate = date;
	}

	@Override
	public LibraryIssueInfo getLibraryIssueInfo() {
		return _libInfo;
	}

	@Override
	public boolean isLibraryItem() {
		return _libInfo != null;
	}

	@Override
	public MagazineIssueInfo getIssueInfo() {
		return mIssueInfo;
	}

	@Override
	public ObAudioUserData getAudioUserData() {
		return null;
	}

	public void setIssueInfo(MagazineIssueInfo issueInfo) {
		this.mIssueInfo = issueInfo;
	}

	public String getSizeText() {
		return _txtSize;
	}

	@Override
	public String toString() {
		return "UsageItem [_txtSize=" + _txtSize + ", download=" + download
				+ ", pathPic=" + pathPic + ", mTxt=" + mTxt + ", _libInfo="
				+ _libInfo + ", mIssueInfo=" + mIssueInfo + ", sourceFile="
				+ sourceFile + "]";
	}

	public void setSizeText(String txtSize) {
		this._txtSize = txtSize;
	}
 
	public void setText(String text) {
		this.mTxt = text;
	}

	public String getText() {
		return mTxt;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getPathPic() {
		if (_libInfo != null) {
			// Requires getMagazineIssueInfo() to be non-null; when its cover URL is null, the
			// stored pathPic is returned.
			if (_libInfo.getMagazineIssueInfo().getCoverUrl() != null) {
				return _libInfo.getMagazineIssueInfo().getCoverUrl();
			}
		} else if (mIssueInfo != null) {
			if (mIssueInfo.getCoverUrl() != null) {
				return mIssueInfo.getCoverUrl();
			} else {
				pathPic = "enfile://" + mIssueInfo.getCoverPath();
			}
		}
		return pathPic;
	}

	public void setPathPic(String pathPic) {
		this.pathPic = pathPic;
	}
	
	public String getPinKeyCode() {
		// The format is part of the key, so the same code in two formats gets separate keys.
		String code = "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
		return code;
	}

	@Override
	public String getCode() {
		// With neither info set this throws NullPointerException, so one of the two must be
		// present.
		return _libInfo != null ? _libInfo.getCode() : mIssueInfo.getMagazineIssueCode();
	}

	@Override
	public List<UsageItemTarget> getListChild() {
		return emptyArrayList;
	}

	public void setDatasizeMB(long size) {
		this.mDatasize = size;
	}

	public long getDataSizeMB() {
		return mDatasize;
	}

	@Override
	public Date getDateTime() {
		if (this.mModifiedDate == null) {
			return new Date(System.currentTimeMillis());
		}
		return this.mModifiedDate;
	}

	@Override
	public int compareTo(UsageItemTarget another) {
		return this.getDateTime().compareTo(another.getDateTime());
	}

	@Override
	public ActiveFormat getFormat() {
		return _libInfo!=null?
				_libInfo.getActiveFormat(): mIssueInfo!=null ? mIssueInfo.getActiveFormat() : ActiveFormat.PDF;
	}

}
