package melnevex.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * List helpers of the library views. Issues sort newest issue date first; an issue without a date
 * sorts last.
 */
public class IssueListUtils {

    private static final Comparator<MagazineIssueInfo> NEWEST_FIRST = new Comparator<MagazineIssueInfo>() {
        @Override
        public int compare(MagazineIssueInfo lhs, MagazineIssueInfo rhs) {
            Date left = lhs.getIssueDate();
            Date right = rhs.getIssueDate();
            if (left == null || right == null) {
                return left == null ? (right == null ? 0 : 1) : -1;
            }
            return right.compareTo(left);
        }
    };

    public static List<MagazineIssueInfo> sortIssues(List<MagazineIssueInfo> issues) {
        List<MagazineIssueInfo> result = new ArrayList<>(issues);
        Collections.sort(result, NEWEST_FIRST);
        return result;
    }

    /**
     * The newest issue of each head code, newest first.
     */
    public static List<MagazineIssueInfo> keepLatestPerHead(ArrayList<MagazineIssueInfo> issues) {
        Map<String, MagazineIssueInfo> latest = new LinkedHashMap<>();
        for (MagazineIssueInfo issue : sortIssues(issues)) {
            if (!latest.containsKey(issue.getHeadCode())) {
                latest.put(issue.getHeadCode(), issue);
            }
        }
        return new ArrayList<>(latest.values());
    }

    /**
     * The issues of one head code, newest first.
     */
    public static List<MagazineIssueInfo> filterByHeadCode(ArrayList<MagazineIssueInfo> issues, String headCode) {
        List<MagazineIssueInfo> result = new ArrayList<>();
        for (MagazineIssueInfo issue : sortIssues(issues)) {
            if (headCode != null && headCode.equals(issue.getHeadCode())) {
                result.add(issue);
            }
        }
        return result;
    }

    /**
     * For the title sort: an item that belongs to a group (a magazine, or a book in a series)
     * stands for its whole group and later items of the group are left out; the rest is sorted by
     * title, ignoring case.
     */
    public static List<UserLibraryInfo> groupLibraryItems(ArrayList<UserLibraryInfo> items) {
        List<UserLibraryInfo> result = new ArrayList<>();
        Set<String> groups = new HashSet<>();
        for (UserLibraryInfo item : items) {
            boolean grouped = item.canHaveGroup()
                    && (!(item.isBookType() || item.isAudioType() || item.isWriterBookType()) || item.haveBookSeriesName());
            if (!grouped || groups.add(item.getGroupName())) {
                result.add(item);
            }
        }
        Collections.sort(result, new Comparator<UserLibraryInfo>() {
            @Override
            public int compare(UserLibraryInfo lhs, UserLibraryInfo rhs) {
                return String.valueOf(titleOf(lhs)).compareToIgnoreCase(String.valueOf(titleOf(rhs)));
            }
        });
        return result;
    }

    private static String titleOf(UserLibraryInfo item) {
        boolean grouped = item.canHaveGroup()
                && (!(item.isBookType() || item.isAudioType() || item.isWriterBookType()) || item.haveBookSeriesName());
        return grouped ? item.getGroupName() : item.getTitle();
    }
}
