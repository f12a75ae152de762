/*
 * Shows a list of issues or titles as plain text rows and opens the tapped one's shop detail. The
 * constructor copies the issue list; onCreateView builds the ListView and its adapter and fills it
 * through showIssues; setOldestFirst reverses the copied list in place and refills the rows. Row
 * positions are used directly as indexes into issues, so the rows and that list must stay in the
 * same order. The spice manager runs between onStart and onStop and is handed to the link handler
 * when a row opens.
 */
package melnevex.libv3.ui.topseller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The issue list of a detail page, shown in a host dialog: every loaded issue of the magazine (by
 * head code) or every title of the author, newest first as loaded or oldest first. A tap opens that
 * issue's detail.
 */
public class IssueListFragment extends AnalyticsFragment {

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private List<BookInfo> issues = new ArrayList<>();
    private int contentType;
    private String key;
    private MagazineRequestResult magazineResult;
    private ArrayAdapter<String> adapter;
    private boolean oldestFirst;

    public IssueListFragment() {
    }

    public IssueListFragment(List<BookInfo> issues, int contentType, String key, MagazineRequestResult magazineResult) {
        // Working on a copy keeps the in-place reversal from reordering the caller's list.
        this.issues = new ArrayList<>(issues);
        this.contentType = contentType;
        this.key = key;
        this.magazineResult = magazineResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes issues directly, since showIssues adds exactly one row per
                // issue in list order.
                openIssue(issues.get(position));
            }
        });
        showIssues();
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    protected String getScreenName() {
        return "issue list " + key;
    }

    public boolean isOldestFirst() {
        return oldestFirst;
    }

    public void setOldestFirst(boolean oldestFirst) {
        // Reverses only when the value changes, e.g. a list loaded as [C, B, A] becomes [A, B, C]
        // on setOldestFirst(true), and a second setOldestFirst(true) leaves it as it is.
        if (this.oldestFirst != oldestFirst) {
            this.oldestFirst = oldestFirst;
            Collections.reverse(issues);
            showIssues();
        }
    }

    private void openIssue(BookInfo issue) {
        // Magazines and newspapers link to an issue page and every other type to a book page, e.g.
        // a magazine issue with code 123 gives <scheme>://shop/magazine/issue?id=123.
        boolean periodical = contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue();
        String link = AppConfig.scheme + (periodical ? "://shop/magazine/issue?id=" : "://shop/book?id=") + issue.getCode();
        ShopLinkHandler.openLink(link, issue.getIssueName(), null, 0, getActivity(), spiceManager, contentType, false);
    }

    private void showIssues() {
        // Before onCreateView there is no adapter; the list may already be reversed, and the rows
        // are built from it once the view exists.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (BookInfo issue : issues) {
            // A row shows the issue name, or the magazine name when the issue name is null.
            adapter.add(issue.getIssueName() != null ? issue.getIssueName() : issue.getMagazineName());
        }
        adapter.notifyDataSetChanged();
    }
}
