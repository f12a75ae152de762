package melnevex.lib.task;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.PListInfo;

/**
 * What is kept of a book while it is open: its issue, its type and its page list.
 */
public class BookCache {

    private MagazineIssueInfo issue;
    private int bookType;
    private byte[] pListData;
    private PListInfo pListInfo;

    public BookCache(MagazineIssueInfo issue, int bookType) {
        this.issue = issue;
        this.bookType = bookType;
    }

    public MagazineIssueInfo getIssue() {
        return issue;
    }

    public int getBookType() {
        return bookType;
    }

    public void setPListData(byte[] pListData) {
        this.pListData = pListData;
    }

    public void setPListInfo(PListInfo pListInfo) {
        this.pListInfo = pListInfo;
    }
}
