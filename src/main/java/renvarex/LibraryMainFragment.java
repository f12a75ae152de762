package renvarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.task.SyncRequest;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.ui.download.DownloadStyle;

/**
 * Host of the older library views: the user's books above, the magazines below. It asks both for
 * a sync when it starts and hears their events.
 */
public class LibraryMainFragment extends Fragment implements SyncRequest, MagazineIssueItemCallback {

    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private LibraryBookMainView bookView;
    private LibraryMagazineMainView magazineView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        bookView = new LibraryBookMainView(getActivity(), spiceManager, this, false);
        bookView.setListener(this);
        magazineView = new LibraryMagazineMainView(getActivity(), spiceManager, this, false);
        magazineView.setListener(this);
        root.addView(bookView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(magazineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        bookView.syncData(false, false);
        magazineView.syncData(false);
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    public LibraryBookMainView getBookView() {
        return bookView;
    }

    public LibraryMagazineMainView getMagazineView() {
        return magazineView;
    }

    @Override
    public void onItemClick(View holder) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void bindItem(MagazineIssueItemView itemView) {
    }

    @Override
    public void bindDetails(MagazineIssueItemView itemView, String code, int storeType, DownloadStyle style) {
    }

    @Override
    public void showError(String message) {
        ToastHelper.show(getActivity(), message, 0);
    }

    @Override
    public void showIssues(List<MagazineIssueInfo> issues) {
    }

    @Override
    public void showTitle(String title) {
        getActivity().setTitle(title);
    }

    @Override
    public void showProgress(String mes, int progress) {
    }

    @Override
    public void showIssue(MagazineIssueInfo issue) {
    }

    @Override
    public void hideIssue(MagazineIssueInfo issue) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRetry() {
    }

    /**
     * A pull on either grid syncs both again.
     */
    @Override
    public void onComplete() {
        bookView.syncData(false, true);
        magazineView.syncData(false);
    }
}
