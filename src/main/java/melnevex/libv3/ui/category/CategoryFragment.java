/*
 * Shows a grid of shop categories for one content type, and lets signed-in users follow or
 * unfollow the items in it. On start, the fragment either rebuilds its list from the category tree
 * held by FollowManager or asks ObServiceContext for a fresh tree through a RoboSpice manager. In
 * either case it keeps only the children of the group whose predefined id matches the content
 * type. Clicking a category pushes a new CategoryFragment onto the back stack with that category's
 * children. A reload clears the cached request, fetches again and then pops all pushed fragments
 * and titles. Follow actions pick a follow API call from the content type and the widget id, and
 * report the outcome back to the WidgetListView by position.
 */
package melnevex.libv3.ui.category;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.DialogListener;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.WidgetActionListener;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.feature.WidgetInfoOrderComparator;
import melnevex.libv3.utilities.FollowManager;

/**
 * Each instance is either a top-level tab page, built with the tab constructor, or a sub-category
 * page, built with a ready-made widget list by openSubCategory.
 */
public class CategoryFragment extends BaseFragment2{

    /**
     * Built once in onCreateView and returned on every later call, so the same view, with its
     * items and state, is reused when the fragment's view is recreated.
     */
    private WidgetListView adapter;
    /**
     * Owned by this fragment and never null: the constructor copies into it, and replaceWidgets
     * clears and refills it before handing it to the view.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();
    /**
     * Started in onStart and told to stop in onStop, so category requests are only issued while
     * the fragment is started.
     */
    private SpiceManager spiceManager =
            new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Makes the first restoreFromCache go to the network even when FollowManager already holds a
     * category tree; it is cleared after that first request.
     */
    private boolean firstLoad = true;
    /**
     * Set by reload; a successful request then also pops the back stack and resets titles, while a
     * failed one only re-enables refresh. Both paths clear it.
     */
    private boolean reloadPending;
    /**
     * Compared with ContentType int values to choose the category group, the cache key and the
     * follow API calls.
     */
    private int contentType;
    /**
     * When true, onStart skips restoreFromCache; it is passed on to each sub-category fragment.
     */
    private boolean categoriesLoaded;

    //reload callback
    private ContentChangeListener refreshCallback = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            reload();
        }
    };

    private ActionCallback listener;

    /**
     * Routes the view's events back into this fragment: category taps, sort taps and the two
     * per-item follow actions.
     */
    private WidgetActionListener adapterCallback = new WidgetActionListener() {
        @Override
        public void onCategoryClick(WidgetInfo info) {
            FragmentTabs.setTitleText(info.getTitle());
            FragmentTabs.pushTitle(info.getTitle());
            openSubCategory(info.getSubListSubwidgets());
        }

        @Override
        public void onSortClick(WidgetInfo info) {
            showSortDialog(info.getId());
        }

        @Override
        public void onPrimaryAction(int contentType, WidgetInfo info, int position) {
            onItemPrimaryAction(contentType, info, position);
        }

        @Override
        public void onSecondaryAction(int contentType, WidgetInfo info, int position) {
            onItemSecondaryAction(contentType, info, position);
        }
    };

    /**
     * Leaves contentType at 0, the list empty and categoriesLoaded false, so onStart goes on to
     * load categories.
     */
    public CategoryFragment() {
    }

    private boolean fromTabs;
    private ShopCallback tabsListener;
    private ContentChangeListener parentRefresh;
    private DialogListener widgetCallback;

    /**
     * Tab page: the list starts empty and is filled in onStart, from FollowManager's tree or from
     * the network.
     */
    public CategoryFragment(int contentType, ShopCallback tabsListener) {
        this.contentType = contentType;
        this.tabsListener = tabsListener;
        fromTabs = true;
    }

    /**
     * Sub-category page: the given widgets are added to this fragment's own list, so later adds or
     * removes on the caller's list do not change it. With categoriesLoaded true, onStart does not
     * load again.
     */
    public CategoryFragment(List<WidgetInfo> widgets,
                            ContentChangeListener parentRefresh,
                            DialogListener callback,
                            int contentType,
                            boolean categoriesLoaded) {
        this.widgets.addAll(widgets);
        this.parentRefresh = parentRefresh;
        this.widgetCallback = callback;
        this.contentType = contentType;
        this.categoriesLoaded = categoriesLoaded;
    }

    /**
     * The cached result is removed before requesting so the request has to be served again;
     * reloadPending tells the success handler to reset navigation.
     */
    private void reload() {
        reloadPending = true;
        clearCategoryCache();
        requestCategories();
    }

    private void clearCategoryCache() {
        // The key is per content type, e.g. content type 2 gives
        // "key_v3_melnevex_featurecategories2".
        spiceManager.removeDataFromCache(WidgetRequestResult.class,
                "key_v3_melnevex_featurecategories" + contentType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created here because hideLoading uses loadingView without a null check,
        // and hideLoading runs from onStop and from request callbacks.
        initLoadingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Notified each time a view is requested, even when the existing view is returned.
        if (widgetCallback != null) {
            widgetCallback.onCategoryShown();
        }

        if (adapter == null) {
            adapter = new WidgetListView(getActivity());
            adapter.setListener(adapterCallback);
            adapter.setRefreshListener(refreshCallback);
            adapter.setWidgetType(contentType);

            // Fills the new view from the constructor's list; a tab page's list is still empty
            // here, so it shows nothing until onStart loads.
            showWidgets();

            return adapter;
        } else {
            return adapter;
        }
    }

    @Override
    protected void onRefreshContent() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before restoreFromCache, because requestCategories executes
        // its request on it.
        spiceManager.start(getActivity());

        if (!categoriesLoaded) {
            restoreFromCache();
        } else if (fromTabs) {
        }
    }

    @Override
    public void onStop() {
        // Closes the dialog before the manager stops, so a request cut off by the stop does not
        // leave the dialog open.
        hideLoading();
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On the cached path it does not use the network: for BOOK it takes the children of the tree's
     * first child, for example tree [G0, G1] gives G0's children. Other types scan for the
     * matching group.
     */
    private void restoreFromCache() {
        //show the cached widget, or load categories when there is none or on the first load
        WidgetInfo topWidgetInfo = FollowManager.getInstance().getWidget();

        if (topWidgetInfo == null) {
            requestCategories();
        } else if (firstLoad) {
            requestCategories();
            firstLoad = false;
        } else {
            //restore cache
            if (contentType == ContentType.BOOK.getIntValue()) {
                replaceWidgets(topWidgetInfo
                        .getSubListSubwidgets().get(0)
                        .getSubListSubwidgets());
            } else {
                // For example, NOVEL gives "0.categories.novels", DISNEYBOOK gives
                // "0.categories.disneys", and every other type that is not BOOK falls to
                // "0.categories.magazines".
                String contentCode = contentType == ContentType.DISNEYBOOK.getIntValue()
                        ? "0.categories.disneys"
                        : contentType == ContentType.NOVEL.getIntValue()
                        ? "0.categories.novels" : "0.categories.magazines";
                // If no group matches, the list is left as it was, but the page is still marked
                // loaded below.
                for (WidgetInfo info : topWidgetInfo.getSubListSubwidgets()) {
                    if (contentCode.equals(info.getPredefinedId())) {
                        replaceWidgets(info.getSubListSubwidgets());
                        break;
                    }
                }
            }

            // Marks the page loaded so the next onStart neither rebuilds nor refetches.
            categoriesLoaded = true;
            hideLoading();

            FollowManager.getInstance().trackFollowOpened();
        }
    }

    public void onSelected() {
    }

    /**
     * Needs the view from onCreateView, because it calls showLoading on it before the request
     * starts.
     */
    private void requestCategories() {

        adapter.showLoading();
        if (!reloadPending) {
        }

        // The request comes from ObServiceContext, and its result reaches the listener below as a
        // WidgetRequestResult.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCategories();
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleResult((WidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the loading dialog closes, a pending reload is ended, the grid is
                // shown with whatever list it already had, and the exception message is shown as a
                // toast.
                hideLoading();
                if (reloadPending) {
                    reloadPending = false;
                    adapter.enableRefresh();
                }
                adapter.showGrid();
                Toast.makeText(getActivity(), spiceException.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Runs on success: it marks the page loaded and closes the loading dialog before
            // picking the group for this content type.
            public void handleResult(WidgetRequestResult result) {
                categoriesLoaded = true;
                hideLoading();

                if (reloadPending) {
                    reloadPending = false;
                    // After a reload, the pushed sub-category pages and their titles are removed,
                    // so the user lands back on the refreshed top list.
                    popAllBackStack();
                    FragmentTabs.resetTitle();
                    FragmentTabs.clearTitleStack();
                    adapter.enableRefresh();
                }

                // When the result or its children are null, nothing else runs: the list,
                // FollowManager's tree and the grid stay as they were.
                if (result.getResult() != null) {
                    if (result.getResult().getSubListSubwidgets() != null) {

                        int listSize = result.getResult().getSubListSubwidgets().size();

                        // the category group of this content type is picked by its predefined id
                        String contentCode = "0.categories.books";
                        // The four branches differ only in the predefined id they look for. For
                        // DISNEYBOOK, the children are scanned for "0.categories.disneys" and the
                        // first match's children replace the list. An empty child list or no match
                        // leaves the list unchanged.
                        if (contentType == ContentType.BOOK.getIntValue()) {
                            contentCode = "0.categories.books";
                            if (listSize == 0) {

                            } else {
                                for (int i = 0; i < listSize; i++) {
                                    WidgetInfo info = result.getResult()
                                            .getSubListSubwidgets().get(i);

                                    if (contentCode.equals(info.getPredefinedId())) {
                                        List<WidgetInfo> subCatList = result.getResult()
                                                .getSubListSubwidgets().get(i).getSubListSubwidgets();

                                        replaceWidgets(subCatList);
                                        break;
                                    }
                                }
                            }
                        } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
                            contentCode = "0.categories.disneys";
                            if (listSize == 0) {

                            } else {
                                for (int i = 0; i < listSize; i++) {
                                    WidgetInfo info = result.getResult()
                                            .getSubListSubwidgets().get(i);

                                    if (contentCode.equals(info.getPredefinedId())) {
                                        List<WidgetInfo> subCatList = result.getResult()
                                                .getSubListSubwidgets().get(i).getSubListSubwidgets();

                                        replaceWidgets(subCatList);
                                        break;
                                    }
                                }
                            }

                        } else if (contentType == ContentType.NOVEL.getIntValue()) {
                            contentCode = "0.categories.novels";
                            if (listSize == 0) {

                            } else {
                                for (int i = 0; i < listSize; i++) {
                                    WidgetInfo info = result.getResult()
                                            .getSubListSubwidgets().get(i);

                                    if (contentCode.equals(info.getPredefinedId())) {
                                        List<WidgetInfo> subCatList = result.getResult()
                                                .getSubListSubwidgets().get(i).getSubListSubwidgets();

                                        replaceWidgets(subCatList);
                                        break;
                                    }
                                }
                            }
                        } else {
                            contentCode = "0.categories.magazines";
                            if (listSize == 0) {

                            } else {
                                for (int i = 0; i < listSize; i++) {
                                    WidgetInfo info = result.getResult()
                                            .getSubListSubwidgets().get(i);

                                    if (contentCode.equals(info.getPredefinedId())) {
                                        List<WidgetInfo> subCatList = result.getResult()
                                                .getSubListSubwidgets().get(i).getSubListSubwidgets();

                                        replaceWidgets(subCatList);
                                        break;
                                    }
                                }
                            }
                        }

                        FollowManager.getInstance().trackFollowOpened();

                        // The whole tree is stored, not just the chosen group, so restoreFromCache
                        // can later pick the group for any content type without a request.
                        FollowManager.getInstance().setWidget(
                                result.getResult()
                        );

                        adapter.showGrid();
                    }
                }
            }
        });
    }

    private void popAllBackStack() {
        // Uses the activity's support manager, so it pops the entries that openSubCategory added.
        // popBackStack is asynchronous, so the count read in the loop does not drop while it runs,
        // and one pop is queued per entry.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * An empty list is not passed to the view, so the view keeps whatever it was already showing.
     */
    private void showWidgets() {

        if (widgets != null) {
            if (!widgets.isEmpty()) {
                adapter.setWidgets(widgets);
            }
        }
    }

    /**
     * A signed-out user gets a toast and the login dialog, and no API call is made. Otherwise, for
     * BOOK an id containing "publisherbook" goes to followMagazine (the followPublisher call) and
     * any other id goes to followBook. For other types, "publishermagazine" goes to followMagazine
     * and the rest go to followBookAlt (the followMagazine call).
     */
    private void onItemPrimaryAction(int contentType, WidgetInfo info, int position) {
        if(!ServiceLocator.getInstance().getSession().isSignedIn()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(ResourceIds.StringIds.loginRequired), Toast.LENGTH_SHORT).show();
            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
            return;
        } else {
            // The profile id of the signed-in user is sent with every follow or unfollow call.
            int profileId = ServiceLocator.getInstance().getSession().getUser().getProfile().getId();
            String widgetId = info.getId();
            if(contentType == ContentType.BOOK.getIntValue()) {
                if(widgetId.contains("publisherbook")) {
                    followMagazine(info, true, position, profileId);
                } else {
                    followBook(info, false, position, profileId);
                }
            } else {
                if(widgetId.contains("publishermagazine")) {
                    followMagazine(info, true, position, profileId);
                } else {
                    followBookAlt(info, false, position, profileId);
                }
            }
        }
    }

    /**
     * Mirrors the primary action with the unfollow calls: a publisher id goes to followMagazineAlt
     * (the unfollowPublisher call), a BOOK item goes to unfollowBook and any other item goes to
     * unfollowMagazine.
     */
    private void onItemSecondaryAction(int contentType, WidgetInfo info, int position) {
        if(!ServiceLocator.getInstance().getSession().isSignedIn()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(ResourceIds.StringIds.loginRequired), Toast.LENGTH_SHORT).show();
            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
            return;
        } else {
            int profileId = ServiceLocator.getInstance().getSession().getUser().getProfile().getId();
            String widgetId = info.getId();
            if(contentType == ContentType.BOOK.getIntValue()) {
                if(widgetId.contains("publisherbook")) {
                    followMagazineAlt(info, true, position, profileId);
                } else {
                    unfollowBook(info, false, position, profileId);
                }
            } else {
                if(widgetId.contains("publishermagazine")) {
                    followMagazineAlt(info, true, position, profileId);
                } else {
                    unfollowMagazine(info, false, position, profileId);
                }
            }
        }
    }

    /**
     * On success, the item at position is updated in the view and recorded in FollowManager under
     * this fragment's contentType field, not the action's argument. On failure, the view redraws
     * its items and the server message is shown as a toast.
     */
    private void handleFollowResult(Result<UserFollowInfo> result, WidgetInfo info, boolean publisher, boolean isFollow, int position) {
        if (result.isSuccess()) {
            adapter.setFollow(position, isFollow);
            FollowManager.getInstance().addFollowFromWidget(info, contentType, publisher, isFollow, position);
            trackFollowOpened();
        } else {
            adapter.refreshAdapter();
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The widget and position are captured as final so the asynchronous callback can update the
     * right row; isFollow is true for the follow calls and false for the unfollow calls.
     */
    private void followBook(final WidgetInfo info, final boolean publisher, final int position, int profileId) {
        ApiFactory.getInstance().getFollowApi().followBook(getActivity(),
                new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, info, publisher, true, position);
            }
        }, info.getId(), profileId);
    }

    /**
     * Calls the follow API's followMagazine for non-publisher items of types other than BOOK.
     */
    private void followBookAlt(final WidgetInfo info, final boolean publisher, final int position, int profileId) {
        ApiFactory.getInstance().getFollowApi().followMagazine(getActivity(),
                new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, info, publisher, true, position);
            }
        }, info.getId(), profileId);
    }

    private void onPauseHook() {

    }

    /**
     * Calls the follow API's followPublisher; the publisher flag passed in is true on both call
     * paths.
     */
    private void followMagazine(final WidgetInfo info, final boolean publisher, final int position, int profileId) {
        ApiFactory.getInstance().getFollowApi().followPublisher(getActivity(),
                new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
                    @Override
                    public void onResult(Result<UserFollowInfo> result) {
                        handleFollowResult(result, info, publisher, true, position);
                    }
                }, info.getId(), profileId);
    }

    /**
     * Passes isFollow false, so a successful call clears the follow mark at position.
     */
    private void unfollowBook(final WidgetInfo info, final boolean publisher, final int position, int profileId) {
        ApiFactory.getInstance().getFollowApi().unfollowBook(getActivity(),
                new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, info, publisher, false, position);
            }
        }, info.getId(), profileId);

    }

    /**
     * Calls the follow API's unfollowMagazine for non-publisher items of types other than BOOK.
     */
    private void unfollowMagazine(final WidgetInfo info, final boolean publisher, final int position, int profileId) {
        ApiFactory.getInstance().getFollowApi().unfollowMagazine(getActivity(),
                new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, info, publisher, false, position);
            }
        }, info.getId(), profileId);
    }

    private void onDestroyHook() {

    }

    /**
     * Calls the follow API's unfollowPublisher with isFollow false.
     */
    private void followMagazineAlt(final WidgetInfo info, final boolean publisher, final int position, int profileId) {
        ApiFactory.getInstance().getFollowApi().unfollowPublisher(getActivity(),
                new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, info, publisher, false, position);
            }
        }, info.getId(), profileId);
    }

    private void openSubCategory(List<WidgetInfo> subCat) {
        // Sorts the widget's own child list in place before passing it on, so the child page
        // copies it already in order.
        Collections.sort(subCat, new WidgetInfoOrderComparator());
        CategoryFragment fragment = new CategoryFragment(
                subCat, refreshCallback, widgetCallback, contentType, categoriesLoaded);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Replaces the container's content and adds the step to the back stack, so Back returns to
        // this page; popAllBackStack undoes every such step after a reload.
        transaction.replace(ResourceIds.IdRes.fragmentContainer, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showSortDialog(String widgetId) {
        // The sort dialog gets the widget id with ".sort" appended, for example "abc" becomes
        // "abc.sort".
        widgetId = widgetId + ".sort";
        if (widgetCallback != null) {
            widgetCallback.onSortDialogShown();
        }

        BackIssuesFragment dialog = new BackIssuesFragment(contentType, widgetId);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * The listener is called every time hideLoading runs.
     */
    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    private LoadingDialog loadingView;

    /**
     * Creates the dialog at most once for each fragment instance.
     */
    private void initLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingDialog(getActivity());
        }
    }

    private void showMessage(String text) {
        if (getActivity() != null) {
            // An empty text falls back to the loading string; nothing is shown once the fragment
            // has no activity.
            if (text.isEmpty()) {
                loadingView.show(false, getActivity().getString(ResourceIds.StringIds.loading));
            } else {
                loadingView.show(false, text);
            }
        }
    }

    /**
     * Runs on every request outcome and in onStop, so the listener may be called more than once
     * per load.
     */
    private void hideLoading() {
        loadingView.close();
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * The list is cleared before adding; an empty argument therefore empties the list, but
     * showWidgets then skips the view, which keeps its old items.
     */
    private void replaceWidgets(List<WidgetInfo> widgets) {
        this.widgets.clear();
        this.widgets.addAll(widgets);
        showWidgets();
    }

    private void trackFollowOpened() {
        FollowManager.getInstance().trackFollowOpened();
    }

    @Override
    public void update(Observable observable, Object event) {
        if (event instanceof AnalyticEvent) {
            AnalyticEvent analyticEvent = (AnalyticEvent) event;
            if (analyticEvent.getType() == AnalyticEvent.TYPE_RELOAD) {
                adapter.setRefreshing(true);
                reload();
            } else if (analyticEvent.getType() == AnalyticEvent.TYPE_REFRESH) {
                adapter.refreshAdapter();
            }
        }
    }
}
