/*
 * Callbacks a magazine issue screen receives: item clicks, cancel, retry, reset and completion,
 * binding of item views, and requests to show errors, titles, progress and issues.
 * LoadingOverlayView holds one.
 */
package renvarex;

import android.view.View;

import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.ui.download.DownloadStyle;

public interface MagazineIssueItemCallback {
    void onItemClick(View holder);

    void onCancel();

    void bindItem(MagazineIssueItemView itemView);

    void bindDetails(MagazineIssueItemView itemView, String code, int storeType, DownloadStyle style);

    void showError(String message);

    void showIssues(List<MagazineIssueInfo> issues);

    void showTitle(String title);

    void showProgress(String mes, int progress);

    void showIssue(MagazineIssueInfo issue);

    void hideIssue(MagazineIssueInfo issue);

    void hideProgress();

    void onReset();

    void onRetry();

    void onComplete();
}
