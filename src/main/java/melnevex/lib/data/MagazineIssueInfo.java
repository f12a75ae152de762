package melnevex.lib.data;

import java.util.Date;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.download.DownloadProgressListener;

/**
 * A magazine or book issue as the older library views and the storage list read it: what it is,
 * its formats, its library flags and its download progress.
 */
public interface MagazineIssueInfo {
    String getMagazineIssueCode();

    String getIssueCode();

    String getHeadCode();

    String getName();

    String getMagazineName();

    String getIssueName();

    String getAuthor();

    String getDisplayTitleReader();

    String getCoverUrl();

    String getCoverPath();

    int getMagazineType();

    int getMagazineIssueType();

    int getContentRevision();

    int getReadDirection();

    Date getIssueDate();

    String getDueDate();

    boolean isEpubFormat();

    boolean isGreelaneFormat();

    ActiveFormat getActiveFormat();

    boolean isSample();

    boolean isCompleteInfo();

    void setComplete(boolean complete);

    boolean isRemove();

    void setRemove(boolean remove);

    void setTimestamp(String timestamp);

    boolean isDownloadedCover();

    boolean isDownloadedContent();

    int getCurrentCoverPercent();

    int getCurrentContentPercent();

    void setProgressDownloadCoverListener(DownloadProgressListener listener);

    void removeProgressDownloadCoverListener(DownloadProgressListener listener);
}
