package melnevex.lib.comparator;

import java.util.Comparator;
import java.util.Date;

import melnevex.lib.data.MagazineIssueInfo;

/**
 * Orders issues by issue date, or by issue name in the local mode (1). Sort order 0 is ascending
 * (oldest, or A, first), 1 the reverse.
 */
public class IssueComparator implements Comparator<MagazineIssueInfo> {
    private static final int MODE_LOCAL = 1;

    private int sortOrder;
    private int mode;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(MagazineIssueInfo lhs, MagazineIssueInfo rhs) {
        int result;
        if (mode == MODE_LOCAL) {
            result = String.valueOf(lhs.getIssueName()).compareToIgnoreCase(String.valueOf(rhs.getIssueName()));
        } else {
            result = compareDates(lhs.getIssueDate(), rhs.getIssueDate());
        }
        return sortOrder == 1 ? -result : result;
    }

    private static int compareDates(Date left, Date right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        return left.compareTo(right);
    }
}
