/*
 * Hosts the search screen: it passes its header colour to BaseFragment, shows an empty title with
 * a visible action, and supplies a single SearchFragment2 as its content. Tapping the action shows
 * a new SearchFragment through this fragment's child fragment manager. Each start refreshes the
 * action bar and sends a SEARCH analytics event.
 */
package melnevex.libv3.ui.search;

import android.view.View;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.ui.base.BaseFragment;
import melnevex.libv3.ResourceIds;

public class SearchFragment extends BaseFragment {

    private SearchFragment2 resultsFragment;

    public SearchFragment() {
        super(ResourceIds.ColorIds.search_header, false);
        setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchFragment().show(SearchFragment.this.getChildFragmentManager(), "");
            }
        });
        setTitleText("");
        setActionVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateActionBar();
        AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.SEARCH, null));
    }

    @Override
    protected AnalyticsFragment getContentFragment() {
        // Created on the first request and returned unchanged after that, so repeated calls share
        // one results fragment.
        if(resultsFragment == null){
            resultsFragment = new SearchFragment2();
        }
        return resultsFragment;
    }

    @Override
    protected String getScreenName() {
        return "search";
    }

    @Override
    protected void reload() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
