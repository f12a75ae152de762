package melnevex.lib.ui.download.model;

/**
 * An issue to open or download, with where the request came from.
 */
public interface IssueItem extends DownloadState {
    boolean isFromActionPoint();

    void setIsFromActionPoint(boolean isFromActionPoint);

    boolean isViewFromDetailPage();
}
