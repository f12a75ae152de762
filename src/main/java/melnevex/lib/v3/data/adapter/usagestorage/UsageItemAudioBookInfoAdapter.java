/*
 * Wraps ObAudioUserData as a storage-usage entry for one audiobook. The code is the audiobook id,
 * the picture is the audio image URL and the format is always Audio. Display text defaults to the
 * audio title unless overridden, and setListChild can replace the child list. Items sort by
 * modified date.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioBookInfoAdapter  implements UsageItemTarget { 

	private String mTitle,txtSize = "",download = "",pathPic = "";
	private String mTxt = "";
	/**
	 * Fixed item type; no setter changes it.
	 */
	private int  mType = 2;
	private long mDatasize  = 0;
	private Date mModifiedDate;
	List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
	
	private ObAudioUserData audioUserData;
	public UsageItemAudioBookInfoAdapter(ObAudioUserData audioUserData) {
		this.audioUserData = audioUserData;
	}
	
	public boolean isDisney() {
		return false;
	}
	@Override
	public int getItemType() {
		return mType;
	}

	@Override
	public int getMagazineIssueType() {
		// Fixed type value, the same one the chapter adapter returns.
		return 3; 
	}

	@Override
	public LibraryIssueInfo getLibraryIssueInfo() {
		return null;
	}

	@Override
	public boolean isLibraryItem() {
		return false;
	}

	@Override
	public String getText() {
		// Reads the audio title only while no non-empty text is set, then keeps it; a later
		// setText replaces it.
		if(TextUtils.isEmpty(mTitle)) {
			mTitle = audioUserData.getTitle();
		}
		return mTitle;
	}
	
	public void setText(String text) {
		this.mTitle = text;
	}

	@Override
	public String getDownload() {
		return download;
	}

	@Override
	public String getPathPic() {
		return audioUserData.getImageUrl();
	}

	public void setSizeText(String txtSize) {
		this.txtSize = txtSize;
	}

	@Override
	public String getSizeText() {
		return txtSize;
	}

	@Override
	public String getPinKeyCode() {
		String code = "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
		return code;
	}

	@Override
	public String getCode() {
		// The numeric id becomes its decimal string; for example, 42 gives "42".
		return String.valueOf(audioUserData.getAudiobookId());
	}

	@Override
	public MagazineIssueInfo getIssueInfo() {
		return null;
	}

	@Override
	public ObAudioUserData getAudioUserData() {
		return audioUserData;
	}

	public void setListChild(	List<UsageItemTarget> usageItemTargets) {
		// Replaces the list outright, so getListChild returns the caller's own list.
		emptyArrayList = usageItemTargets;
	}

	@Override
	public List<UsageItemTarget> getListChild() {
		return emptyArrayList;
	}

	public void setDatasizeMB(long size) {
		this.mDatasize = size;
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
		if(this.mModifiedDate==null){
			// An unset date reads as the current time.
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
		return ActiveFormat.Audio;
	}
}
