package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

/**
 * One entry of the storage-usage list: a downloaded item in one format, with its size and date.
 * Entries sort by date.
 */
public interface UsageItemTarget extends Comparable<UsageItemTarget> {
	int getItemType();

	int getMagazineIssueType();

	LibraryIssueInfo getLibraryIssueInfo();

	MagazineIssueInfo getIssueInfo();

	ObAudioUserData getAudioUserData();

	boolean isLibraryItem();

	String getText();

	String getDownload();

	String getPathPic();

	String getSizeText();

	String getPinKeyCode();

	String getCode();

	List<UsageItemTarget> getListChild();

	long getDataSizeMB();

	Date getDateTime();

	boolean isDisney();

	ActiveFormat getFormat();
}
