package melnevex.libv3.ui.grid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.R;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.service.shop.GetUserWishBookInfoResult;
import melnevex.libv3.service.shop.GetUserWishMagazineInfoResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.tabs.ShopCallback;

/**
 * Paged grid of the user's wish list. The mode (a content type) picks the book or the magazine
 * list; the first page comes from loadWishBooks or loadWishMagazines, later pages from loadMore.
 * A reload event loads the grid again from the first page.
 */
public abstract class BaseFragment<T> extends Fragment implements Observer {

    protected static final int PAGE_SIZE = 48;

    /**
     * The content type the grid shows (the mode it was made with); the pages pass it on to their
     * item views and links under this name.
     */
    protected int shopCallback;
    protected final ShopCallback callback;
    protected final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected List<T> items = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;
    protected ShopActionListener clickListener;
    protected View rootView;
    protected View loadingView;
    protected View emptyView;
    protected boolean isLoaded;
    protected boolean isLoadingMore;
    protected boolean pendingRefresh;
    private ActionCallback actionCallback;

    public BaseFragment(int mode, ShopCallback callback) {
        this.shopCallback = mode;
        this.callback = callback;
    }

    protected abstract void loadWishBooks();

    protected abstract void loadWishMagazines();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsNotifier.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wish_grid_fragment, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        if (!isLoaded) {
            load();
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AnalyticsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    protected void setupViews() {
        loadingView = rootView.findViewById(R.id.grid_loading);
        emptyView = rootView.findViewById(R.id.grid_empty);
    }

    /**
     * Told when the grid has new items; called after each page is shown.
     */
    public void bindConfig(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    private void load() {
        loadingView.setVisibility(View.VISIBLE);
        if (shopCallback == ContentType.MAGAZINE.getIntValue()) {
            loadWishMagazines();
        } else {
            loadWishBooks();
        }
    }

    /**
     * Loads the first page again. A load already running is not repeated: its result is shown as
     * a refresh instead.
     */
    public void refresh() {
        if (!isLoaded) {
            pendingRefresh = true;
            return;
        }
        isLoaded = false;
        load();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent && ((AnalyticEvent) data).getType() == AnalyticEvent.RELOAD && rootView != null) {
            refresh();
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (actionCallback != null) {
            actionCallback.onAction();
        }
    }

    /**
     * While loading the grid stays, with the loading view above it.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void showContent() {
        emptyView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The next page of the wish list from offset; it is appended to the items. isLoadingMore is
     * cleared once the page is in, or when the request fails.
     */
    @SuppressWarnings("unchecked")
    protected void loadMore(int offset, int count) {
        String userId = ServiceLocator.getInstance().getUserManager().getSession().getProfile().getUserId();
        boolean containUnreleased = LibrarySyncHelper.shouldIncludeUnreleased(getActivity());
        if (shopCallback == ContentType.MAGAZINE.getIntValue()) {
            spiceManager.execute(ObServiceContext.getInstance().requestGetUserWishMagazineInfo(offset, count, userId, 2, containUnreleased),
                    new RequestListener<GetUserWishMagazineInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            isLoadingMore = false;
                        }

                        @Override
                        public void onRequestSuccess(GetUserWishMagazineInfoResult result) {
                            appendPage((List<T>) result.getResult());
                        }
                    });
        } else {
            spiceManager.execute(ObServiceContext.getInstance().requestGetUserWishBookInfo(offset, count, userId, 2, containUnreleased),
                    new RequestListener<GetUserWishBookInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            isLoadingMore = false;
                        }

                        @Override
                        public void onRequestSuccess(GetUserWishBookInfoResult result) {
                            appendPage((List<T>) result.getResult());
                        }
                    });
        }
    }

    private void appendPage(List<T> page) {
        isLoadingMore = false;
        if (page != null && !page.isEmpty()) {
            List<T> all = new ArrayList<T>(items);
            all.addAll(page);
            setItems(all);
        }
    }
}
