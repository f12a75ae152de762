package melnevex.lib.ui.download.model;

import melnevex.lib.data.type.ContentType;

/**
 * An issue handed to a downloader: its download state plus the content type it is queued under.
 */
public interface IssueInfo extends DownloadState {
    ContentType getContentType();
}
