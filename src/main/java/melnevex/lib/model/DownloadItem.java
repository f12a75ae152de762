package melnevex.lib.model;

import java.io.Serializable;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;

/**
 * One entry of the download queue: the issue code, the item key (the content type the issue is
 * queued under), the chosen format and the task that downloads it. Two entries stand for the
 * same download when issue code and format match.
 */
public class DownloadItem implements Serializable {
    private String issueCode;
    private ContentType itemKey;
    private transient BaseIssueTask task;
    private ActiveFormat format;

    protected DownloadItem() {
    }

    public DownloadItem(String issueCode, ActiveFormat format) {
        this(issueCode, null, null, format);
    }

    public DownloadItem(String issueCode, ContentType itemKey, BaseIssueTask task, ActiveFormat format) {
        this.issueCode = issueCode;
        this.itemKey = itemKey;
        this.task = task;
        this.format = format;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public ContentType getItemKey() {
        return itemKey;
    }

    public BaseIssueTask getTask() {
        return task;
    }

    /**
     * The task that reads the issue in.
     */
    public BaseIssueTask getReader() {
        return task;
    }

    public ActiveFormat getFormat() {
        return format;
    }

    public boolean isSameDownload(DownloadItem other) {
        return other != null && getIssueCode() != null && getIssueCode().equals(other.getIssueCode())
                && getFormat() == other.getFormat();
    }
}
