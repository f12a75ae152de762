/*
 * Shows the signed-in user's wished books or magazines in a grid. Paging, the item list, the
 * loading and empty views, the spice manager and the refresh and loading-more flags all come from
 * BaseFragment. Each load asks for the first 48 entries, with an include-unreleased flag read from
 * the current activity. The response decides between the empty view and the content view.
 * Scrolling to the last cell asks the base class for the next 48, and a click opens the item's
 * link with the whole list as context.
 */
package melnevex.libv3.ui.wish;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Observable;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.service.shop.GetUserWishBookInfoResult;
import melnevex.libv3.service.shop.GetUserWishMagazineInfoResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.feature.book.BookFeatureView;
import melnevex.libv3.ui.feature.book.WidgetItemModel;
import melnevex.libv3.ui.grid.BaseFragment;
import melnevex.libv3.utilities.ShopLinkHandler;

public class WidgetGridFragment extends BaseFragment<WidgetInfo> {

    public WidgetGridFragment(int mode,final ShopCallback shopCallback) {
        super(mode, shopCallback);
    }

    /**
     * Sends offset 0 and count 48 for the current user. Without a current activity, unreleased
     * items are left out.
     */
    @Override
    protected void loadWishBooks() {
        final String userId = ServiceLocator.getInstance().getUserManager().getSession().getProfile().getUserId();

        boolean containUnreleased = false;
        if (AppConfigHolder.getInstance().getCurrentActivity() != null) {
            containUnreleased = LibrarySyncHelper.shouldIncludeUnreleased(AppConfigHolder.getInstance().getCurrentActivity());
        }
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestGetUserWishBookInfo = ObServiceContext.getInstance().requestGetUserWishBookInfo(0, 48, userId, 2, containUnreleased);
        spiceManager.execute(requestGetUserWishBookInfo, new RequestListener<GetUserWishBookInfoResult>() {
            // On failure the loading view is hidden; isLoaded stays false.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(GetUserWishBookInfoResult getUserWishBookInfoResult) {
                handleResult(getUserWishBookInfoResult);
            }

            public void handleResult(GetUserWishBookInfoResult getUserWishBookInfoResult) {
                loadingView.setVisibility(View.GONE);
                // Set before the size check, so an empty wish list also counts as loaded.
                isLoaded = true;
                if (getUserWishBookInfoResult.getResult().size() == 0) {
                    showEmpty();
                } else {
                    showContent();
                    // A refresh asked for while the request was in flight is consumed here: the
                    // flag is cleared and setLoading(true) runs after the new items are set.
                    if(pendingRefresh){
                        pendingRefresh = false;
                        setItems(getUserWishBookInfoResult.getResult());
                        setLoading(true);
                    } else {
                        setItems(getUserWishBookInfoResult.getResult());
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadWishBooks, with the magazine wish-list request and result type.
     */
    @Override
    protected void loadWishMagazines() {
        final String userId = ServiceLocator.getInstance().getUserManager().getSession().getProfile().getUserId();

        boolean containUnreleased = false;
        if (AppConfigHolder.getInstance().getCurrentActivity() != null) {
            containUnreleased = LibrarySyncHelper.shouldIncludeUnreleased(AppConfigHolder.getInstance().getCurrentActivity());
        }
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestGetUserWishMagazineInfo = ObServiceContext.getInstance().requestGetUserWishMagazineInfo(0, 48, userId, 2, containUnreleased);
        spiceManager.execute(requestGetUserWishMagazineInfo, new RequestListener<GetUserWishMagazineInfoResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(GetUserWishMagazineInfoResult getUserWishMagazineInfoResult) {
                handleResult(getUserWishMagazineInfoResult);
            }

            public void handleResult(GetUserWishMagazineInfoResult getUserWishMagazineInfoResult) {
                loadingView.setVisibility(View.GONE);
                isLoaded = true;
                if (getUserWishMagazineInfoResult.getResult().size() == 0) {

                    showEmpty();
                } else {
                    showContent();
                    if(pendingRefresh){
                        pendingRefresh = false;
                        setItems(getUserWishMagazineInfoResult.getResult());
                        setLoading(true);
                    }else{
                        setItems(getUserWishMagazineInfoResult.getResult());
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the result and its sub-widget list are both non-null; any exception,
     * such as a null argument, gives false.
     */
    private boolean hasSubWidgets(WidgetRequestResult widgetRequestResult) {
        boolean result = false;
        try {
            if (widgetRequestResult.getResult() != null && widgetRequestResult.getResult().getSubListSubwidgets() != null) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        final GridView gridView = (GridView) rootView.findViewById(ResourceIds.IdRes.grid_view);
        // The count comes from the fragment's items rather than ArrayAdapter's own list, and the
        // resource id 0 is never used because getView builds every cell itself.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BookFeatureView featureView;
                // Recycled cells are reused and bound again with a new model for this position.
                if (convertView == null) {
                    featureView = new BookFeatureView(this.getContext(), spiceManager, clickListener,shopCallback);
                } else {
                    featureView = (BookFeatureView) convertView;
                }
                featureView.bind(new WidgetItemModel(items.get(position), shopCallback));
                featureView.setListPosition(position);
                return featureView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list and the clicked position are passed on, with the mature flag of
                // the clicked item.
                ShopLinkHandler.openLink(items.get(position)
                        .getLinkUrl(), items, position, getActivity(), spiceManager,
                        WidgetGridFragment.this.shopCallback,items.get(position)
                                .isMatureContent());
            }
        });
        FragmentTabs.getSlidingPanel().attachScrollListener(gridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is requested when the last visible cell is the last item. For
                // example, first 40 plus visible 8 equals total 48, so loadMore(48, 48) runs. The
                // non-zero check keeps an empty grid (0 == 0) from loading. isLoadingMore is set
                // first so further scroll callbacks at the bottom skip the request while it is
                // true.
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible != 0 && lastVisible == totalItemCount) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        loadMore(totalItemCount, 48);
                    }
                }
            }
        });

    }

    /**
     * These three overrides only delegate to BaseFragment.
     */
    @Override
    public void bindConfig(ActionCallback actionCallback) {
        super.bindConfig(actionCallback);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }
}
