package melnevex.lib.ui.library.item;

import melnevex.lib.ui.download.model.IssueInfo;
import melnevex.lib.ui.download.model.IssueItem;

/**
 * A library issue that can be both queued for download and opened in a reader.
 */
public interface ReadableIssue extends IssueItem, IssueInfo {
}
