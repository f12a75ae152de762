/*
 * Holds the results, keyword and position of a search result grid, and ties its spice manager to
 * start and stop. onCreate calls initialize, and onCreateView inflates the layout and then calls
 * setupViews. onStart either asks for the first page or hands the held items to onItemsLoaded.
 */
package melnevex.libv3.ui.backissues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.callback.BookActionCallback;

/**
 * Paged result list for a keyword. It starts with the given items; with none, the first page is
 * loaded when the view is built. Subclasses build the grid in setupViews and load pages in
 * loadPage, setting isLoading while a page is on its way.
 */
public abstract class BaseListFragment<T> extends Fragment {

    protected static final int PAGE_SIZE = 20;

    protected List<T> items;
    protected ArrayAdapter<T> adapter;
    protected final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected boolean isLoading;
    protected String keyword;
    protected int position;
    protected BookActionCallback bookActionCallback;
    protected View rootView;

    public BaseListFragment(List<T> data, int position, String keyword, BookActionCallback bookActionCallback) {
        // Copies the given list, so later changes to the caller's list do not reach this fragment;
        // a null list throws here.
        this.items = new ArrayList<T>(data);
        this.position = position;
        this.keyword = keyword;
        this.bookActionCallback = bookActionCallback;
    }

    protected abstract void initialize();

    protected abstract void setupViews();

    protected abstract void loadPage(int index, int maxCount);

    protected abstract void onItemsLoaded(List<T> data);

    protected abstract void onPageLoaded();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_result_fragment, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // isLoading is set before loadPage. If onStart runs again while the first page is still on
        // its way, it takes the else branch and passes the still-empty list to onItemsLoaded.
        if (items.isEmpty() && !isLoading) {
            isLoading = true;
            loadPage(0, PAGE_SIZE);
        } else {
            onItemsLoaded(items);
        }
    }

    @Override
    public void onStop() {
        // The manager is stopped only when it was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }
}
