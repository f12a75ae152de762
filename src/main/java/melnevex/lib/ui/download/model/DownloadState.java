/*
 * Describes one issue for the download and reader views: its identity and titles, its format
 * flags, and the progress of its cover and content downloads. Each download has a downloaded flag
 * plus current and maximum sizes, read back as percents.
 */
package melnevex.lib.ui.download.model;

import java.util.Date;

import org.json.JSONObject;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.download.DownloadProgressListener;

/**
 * Download and reader state of one issue: what it is, which formats it has, and how far its cover
 * and content downloads have come.
 */
public interface DownloadState {
    String getTitle();

    boolean isDisney();

    ActiveFormat getActiveFormat();

    String getName();

    String getMagazineName();

    String getIssueCode();

    String getMagazineCode();

    String getDisplayTitleReader();

    int getMagazineIssueType();

    boolean isSample();

    String getCoverUrl();

    boolean isEpubFormat();

    boolean isPDFFormat();

    boolean isGreelaneFormat();

    boolean isInvert();

    JSONObject parseToJson();

    /**
     * Cover and content are tracked apart, so an issue can show its cover while its content is
     * still missing.
     */
    void setIsDownloadedCover(boolean isDownloaded);

    void setIsDownloadedContent(boolean isDownloaded);

    boolean isDownloadedCover();

    boolean isDownloadedContent();

    int getCurrentCoverSize();

    int getMaxCoverSize();

    void setCurrentCoverSize(int size);

    void setMaxCoverSize(int size);

    void setCurrentContentSize(int size);

    void setMaxContentSize(int size);

    int getCurrentCoverPercent();

    int getCurrentContentPercent();

    /**
     * Registers the DownloadProgressListener that receives this issue's cover progress;
     * removeProgressDownloadCoverListener and clearProgressDownloadListener detach listeners.
     */
    void setProgressDownloadCoverListener(DownloadProgressListener listener);

    void removeProgressDownloadCoverListener(DownloadProgressListener listener);

    void clearProgressDownloadListener();

    Date getIssuePublishDate();

    Date getIssueAddedToLibraryDate();

    String getAuthor();

    int getKind();
}
