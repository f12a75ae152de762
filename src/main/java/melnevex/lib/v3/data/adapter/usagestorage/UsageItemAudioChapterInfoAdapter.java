/*
 * Wraps one ObAudioChapterData as a leaf storage-usage entry. The code is the chapter id, the
 * format is Audio, and there is no library info, picture or download text. Display text comes from
 * the chapter title, with a generated label when the title is null. All instances compare as
 * equal.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioChapterInfoAdapter  implements UsageItemTarget { 

	/**
	 * Holds the literal "txtSize" until setSizeText supplies a real value.
	 */
	private String txtSize= "txtSize";
	private String mTxt= "";
	private long mDatasize = 0;
	private Date mModifiedDate;
	List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
	private ObAudioChapterData chapterDataInfo;

	public UsageItemAudioChapterInfoAdapter(ObAudioChapterData audio) {
		chapterDataInfo = audio;
	}
	
	public ObAudioChapterData getAudioChapterData() {
		return chapterDataInfo;
	}
	
	public boolean isDisney() {
		return false;
	}
	
	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public int getMagazineIssueType() {
		return 3;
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
		// A non-empty title wins. A null title gives "Chapter" plus the chapter number with no
		// space; for example, chapter 3 gives "Chapter3". An empty title keeps whatever mTxt
		// already holds.
		if(chapterDataInfo.getTitle()!=null) {
			if(!chapterDataInfo.getTitle().isEmpty())
				mTxt = chapterDataInfo.getTitle();
		} else
			mTxt = "Chapter"+chapterDataInfo.getChapter();
		return mTxt;
	}
	
	public void setText(String text) {
		this.mTxt = text;
	}

	@Override
	public String getDownload() {
		return "";
	}

	@Override
	public String getPathPic() {
		return "";
	}

	public void setSizeText(String sizeText) {
		this.txtSize = sizeText;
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
		// The chapter id as a decimal string; combined with the Audio format, it also forms the
		// pin key.
		return String.valueOf(chapterDataInfo.getId());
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
			return new Date(System.currentTimeMillis());
		}
		return this.mModifiedDate;
	}

	@Override
	public int compareTo(UsageItemTarget another) {
		// Every pair compares equal, so ordering among chapters is left to the list order the
		// caller supplies.
		return 0;
	}

	@Override
	public ActiveFormat getFormat() {
		return ActiveFormat.Audio;
	}
}
