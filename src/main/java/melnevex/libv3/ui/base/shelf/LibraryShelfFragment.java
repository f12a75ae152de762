/*
 * Shows the signed-in user's library as a shelf of LibraryItem entries, split into built-in
 * shelves by content type and into user-made custom shelves that are stored as matching records.
 * Loading runs on a single-thread executor: dataLoader reads every library record and groups the
 * records when sorted by title, then loadCallback marks the data loaded and filters the list for
 * the current shelf. A refresh first pushes local changes (shelf renames, shelf membership,
 * removals) to the library API. Only when no library sync request was started does it pull from
 * the server through auto-download and fetch the custom collection. The loader, the request
 * listeners and the sort handler share base-class state such as loadedItems, sortedItems,
 * groupInfos, isFirstLoad and isSyncing.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.arasthel.asyncjob.AsyncJob;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppSession;
import melnevex.lib.DeviceIdHelper;
import melnevex.lib.IssueListUtils;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.DownloadMode;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.browse.ShelfAction;
import melnevex.lib.ui.browse.SortGroup;
import melnevex.lib.ui.browse.SortType;
import melnevex.lib.ui.browse.model.ItemHolder;
import melnevex.lib.ui.browse.model.LibraryItem;
import melnevex.lib.ui.browse.model.LibraryItem.ShelfItemType;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.audio.AudioChapterHelper;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.preferences.StorageManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.content.ContentTabView;
import melnevex.libv3.utilities.IssueDownloader;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ShopLinkHandler;

public class LibraryShelfFragment extends ShelfFragment<LibraryItem> {

    /**
     * Key in the activity's private preferences that controls the restore intro shown after a
     * delete; a missing value reads as true, so the intro keeps appearing until the user ticks
     * do-not-show.
     */
    private final String introduceRestoreKey = "isShowIntroduceRestore";
    /**
     * Background half of the load job; it runs on the single-thread executor from getLoader, so
     * two loads never overlap and each one rebuilds every list from scratch.
     */
    private AsyncJob.AsyncAction<Void> dataLoader = new AsyncJob.AsyncAction<Void>() {
        @Override
        public Void doAsync() {
            // Items are cleared first so a reload replaces the previous contents instead of
            // appending duplicates.
            LibraryShelfFragment.this.clearItems();
            // loadedItems keeps the flat, ungrouped list; onSortSelected rebuilds sortedItems from
            // it without reading the database again.
            loadedItems = new ArrayList(AutoDownloadHelper.getAllUserLibraryInfos(AppConfigHolder.getInstance().getContext(), false));
            // Only the title sort groups items; IssueListUtils receives a copy, so loadedItems
            // itself stays as it was read.
            if (getSortGroups().get(getSelectedSortIndex()).getSortName().equals(SortType.SORT_TITLE.toString())) {
                sortedItems = IssueListUtils.groupLibraryItems(new ArrayList<>(loadedItems));
            } else {
                sortedItems = new ArrayList(loadedItems);
            }
            // Groups are built from the full flat list, not from sortedItems, so group data exists
            // even when the current sort does not group.
            buildGroups(loadedItems);
            LibraryShelfFragment.this.addGroupItems(sortedItems);
            return null;
        }
    };

    /**
     * Finishing half of the load job, run after dataLoader completes; it decides between the empty
     * state and filtering for the current shelf.
     */
    private AsyncJob.AsyncResultAction<Void> loadCallback = new AsyncJob.AsyncResultAction<Void>() {
        @Override
        public void onResult(Void data) {
            LibraryShelfFragment.this.setDataLoaded(true);
            // On the first load the refresh indicator set by runLoadJob stays on here; later loads
            // switch it off.
            if (!isFirstLoad && LibraryShelfFragment.this.isRefreshing()) {
                LibraryShelfFragment.this.setRefreshing(false);
            }
            isFirstLoad = false;
            // The empty state is shown only when there are no items and a refresh is still
            // showing; an empty list with no refresh in progress still goes through filterItems.
            if (allItems.isEmpty() && isRefreshing()) {
                LibraryShelfFragment.this.showEmptyState();
                LibraryShelfFragment.this.setRefreshing(false);
            } else {
                LibraryShelfFragment.this.filterItems(allItems);
            }
        }
    };
    /**
     * Screen-view hit built once, with custom dimension index 13 set to "cloud"; trackScreen sends
     * this same map every time.
     */
    private Map<String, String> dimensions = new HitBuilders.ScreenViewBuilder().setCustomDimension(13, "cloud").build();

    /**
     * These five overrides forward to the public helpers of the same purpose further down in the
     * class.
     */
    @Override
    public boolean isSelectable(LibraryItem item) {
        return isItemSelectable(item);
    }

    @Override
    public String getItemSubtitle(LibraryItem item) {
        return buildItemSubtitle(item);
    }

    @Override
    public int getItemStatusIcon(LibraryItem item) {
        return getStatusIcon(item);
    }

    @Override
    public boolean isItemActionNeeded(LibraryItem item) {
        return isActionNeeded(item);
    }

    @Override
    public boolean isSkilllane(LibraryItem item) {
        return isSkilllaneItem(item);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * even though it does nothing.
     */
    public LibraryShelfFragment() {
    }

    public LibraryShelfFragment(Activity context) {
        super(context);
    }

    /**
     * The toolbar is made visible before the base start runs, and matching records are loaded so
     * custom shelf names are ready before any filtering; two analytics hits follow, one through
     * getAnalytics and one through the tracker.
     */
    @Override
    public void onStart() {
        FragmentTabs.setToolbarVisible(true);
        super.onStart();
        loadMatchingInfos();
        getAnalytics().sendScreenView("Screen - My Shelf");
        trackScreen(getTabKey());
    }

    @Override
    public void onResume() {
        // Every resume reloads items, so changes made on other screens show up when the user comes
        // back.
        super.onResume();
        reloadItems();
    }

    @Override
    public void onStop() {
        // Hides the toolbar again, mirroring onStart.
        FragmentTabs.setToolbarVisible(false);
        super.onStop();
    }

    @Override
    protected String getTabKey() {
        return "library";
    }

    /**
     * Casts the application to AnalyticsApplication, so it needs an attached activity whose
     * application is of that type; the screen name set on the tracker is always getTabKey(), which
     * is "library".
     */
    private void trackScreen(String screen) {
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName(getTabKey());
        tracker.send(dimensions);
    }

    @Override
    public void runLoadJob() {
        // Only the first load turns the refresh indicator on here; later callers set it themselves
        // when they want it.
        if (isFirstLoad) {
            setRefreshing(true);
        }
        getLoader().start();
    }

    @Override
    public void refreshData() {
        // When resetProgress starts a library sync, the server pull is skipped for now; the sync's
        // success path calls resetDownloadProgress, which comes back here once local changes have
        // been sent.
        if (resetProgress()) {
            return;
        }
        startAutoDownload();
        requestCollection();
    }

    /**
     * Clears the loaded and sync-completed flags before refreshing, so the shelf treats the next
     * data as new; content tab refresh and a successful library sync both come through here.
     */
    protected void resetDownloadProgress() {
        setDataLoaded(false);
        setSyncCompleted(false);
        refreshData();
    }

    /**
     * The job and its executor are created once and reused; start() on the same job queues onto
     * one thread, so loads run one after another.
     */
    private AsyncJob getLoader() {
        if (loadJob == null) {
            loadJob = new AsyncJob.AsyncJobBuilder<Void>().doInBackground(dataLoader).doWhenFinished(loadCallback).create();
            loadExecutor = Executors.newSingleThreadExecutor();
            loadJob.setExecutorService(loadExecutor);
        }
        return loadJob;
    }

    /**
     * Builds the tab view for the current shelf; it returns null on the first load, when there is
     * no activity or it is finishing, or when no shelf is selected.
     */
    @Override
    public View createContentView(String key) {
        ContentTabView contentView = null;
        ContentTabView ctv;
        // The negated condition lets the body run only after the first load, with a live activity
        // and a chosen shelf.
        if (!(isFirstLoad || getActivity() == null || getActivity().isFinishing() || getCurrentShelf() == null)) {
            // A tab view is built only after loading, so any refresh indicator still showing is
            // turned off.
            setRefreshing(false);
            // Each built-in shelf gets a ContentTabView of its content type; in every listener,
            // refresh restarts the sync through resetDownloadProgress and the shop buttons open
            // the shop section named after that shelf.
            if (getCurrentShelf().equals(SHELF_MAGAZINE)) {
                ctv = new ContentTabView(getActivity(), ContentType.MAGAZINE.getIntValue(), new ContentTabView.TabListener() {
                    @Override
                    public void onRefresh() {
                        LibraryShelfFragment.this.resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        ShopStateHolder.getInstance().getNavigator().openSection(LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.magazine), LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.shop));
                    }

                    @Override
                    public void onOpenShopHome() {
                        ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                    }
                });
                contentView = ctv;
                contentView.setDisplayMode(0);
            } else if (getCurrentShelf().equals(SHELF_NEWSPAPER)) {
                ctv = new ContentTabView(getActivity(), ContentType.NEWSPAPER.getIntValue(), new ContentTabView.TabListener() {
                    @Override
                    public void onRefresh() {
                        LibraryShelfFragment.this.resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        ShopStateHolder.getInstance().getNavigator().openSection(LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.newspaper), LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.shop));
                    }

                    @Override
                    public void onOpenShopHome() {
                        ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                    }
                });
                contentView = ctv;
                contentView.setDisplayMode(0);
            } else if (getCurrentShelf().equals(SHELF_AUDIO)) {
                ctv = new ContentTabView(getActivity(), ContentType.AUDIO.getIntValue(), new ContentTabView.TabListener() {
                    @Override
                    public void onRefresh() {
                        LibraryShelfFragment.this.resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        ShopStateHolder.getInstance().getNavigator().openSection(LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.audio_book), LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.shop));
                    }

                    @Override
                    public void onOpenShopHome() {
                        ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                    }
                });
                contentView = ctv;
                contentView.setDisplayMode(0);
            } else if (getCurrentShelf().equals(SHELF_DISNEY)) {
                ctv = new ContentTabView(getActivity(), ContentType.DISNEYBOOK.getIntValue(), new ContentTabView.TabListener() {
                    @Override
                    public void onRefresh() {
                        LibraryShelfFragment.this.resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        ShopStateHolder.getInstance().getNavigator().openSection(LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.disney_book), LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.shop));
                    }

                    @Override
                    public void onOpenShopHome() {
                        ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                    }
                });
                contentView = ctv;
                contentView.setDisplayMode(0);
            } else if (getCurrentShelf().equals(SHELF_SKILLLANE)) {
                ctv = new ContentTabView(getActivity(), ContentType.SKILLLANE.getIntValue(), new ContentTabView.TabListener() {
                    @Override
                    public void onRefresh() {
                        LibraryShelfFragment.this.resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        ShopStateHolder.getInstance().getNavigator().openSection(LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.skilllane), LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.shop));
                    }

                    @Override
                    public void onOpenShopHome() {
                        ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                    }
                });
                contentView = ctv;
                contentView.setDisplayMode(0);
            } else {
                ctv = new ContentTabView(getActivity(), ContentType.BOOK.getIntValue(), new ContentTabView.TabListener() {
                    @Override
                    public void onRefresh() {
                        LibraryShelfFragment.this.resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        ShopStateHolder.getInstance().getNavigator().openSection(LibraryShelfFragment.this.getBookShopTitle(), LibraryShelfFragment.this.getActivity().getResources().getString(ResourceIds.StringIds.shop));
                    }

                    @Override
                    public void onOpenShopHome() {
                        ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                    }
                });
                contentView = ctv;
                // All branches use display mode 0.
                contentView.setDisplayMode(0);
            }
        }
        return contentView;
    }

    /**
     * Every item can be selected, whatever its type.
     */
    public boolean isItemSelectable(LibraryItem item) {
        return true;
    }

    /**
     * Picks the line shown under an item's title: a count of issues for a grouped series when
     * sorted by title in a single column, otherwise the author, instructor or name by type. For
     * example, a series of three issues on a default shelf gives "3" plus the plural issue string.
     */
    public String buildItemSubtitle(LibraryItem item) {
        String subtitle = "";
        // The sort name is read from the selected sort group on each call, so the subtitle follows
        // sort changes without extra state.
        String sortTitle = getSortGroups().get(getSelectedSortIndex()).getSortName();
        int totalHasRead;
        // Book-like types find their group by series name; magazines and newspapers below find it
        // by magazine code.
        if (item.getType() == ShelfItemType.BOOK || item.getType() == ShelfItemType.DISNEY || item.getType() == ShelfItemType.AUDIO || item.getType() == ShelfItemType.WRITER) {
            if (sortTitle.equalsIgnoreCase(SortType.SORT_TITLE.toString()) && ((UserLibraryInfo) item.getData()).canHaveGroup()) {
                // With more than one column the grouped item shows its name instead of a count.
                if (getColumnCount() > 1) {
                    return ((UserLibraryInfo) item.getData()).getName();
                }
                if (groupInfos != null && groupInfos.get(((UserLibraryInfo) item.getData()).getBookSeriesName()) != null) {
                    if (isDefaultShelf(getCurrentShelf())) {
                        totalHasRead = groupInfos.get(((UserLibraryInfo) item.getData()).getBookSeriesName()).getIssuesCount();
                    } else {
                        // Count only the series issues placed on a custom shelf
                        totalHasRead = 0;
                        // Each pair of a matching record and a series issue with the same issue
                        // code adds one; for a series with issues A, B and C and matching records
                        // for A and C, the count is 2.
                        for (UserMatchingLibraryInfo matching : getMatchingInfos()) {
                            for (UserLibraryInfo search : groupInfos.get(((UserLibraryInfo) item.getData()).getBookSeriesName()).getUserLibraryInfos()) {
                                if (search.getIssueCode().equals(matching.getIssueCode())) {
                                    totalHasRead++;
                                }
                            }
                        }
                    }
                    // The singular string is used only for exactly one issue; zero and anything
                    // above one take the plural.
                    String unit = totalHasRead == 1 ? AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.issue) : AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.issues);
                    subtitle = totalHasRead + " " + unit;
                    return subtitle;
                }
            }
            // Reached when not sorted by title, when the item cannot be grouped, or when no group
            // is found for its series.
            subtitle = ((UserLibraryInfo) item.getData()).getAuthor();
        } else if (item.getType() == ShelfItemType.SKILLLANE) {
            // SkillLane items always show the instructor, whatever the sort.
            subtitle = ((UserLibraryInfo) item.getData()).getInstructor();
        } else if (item.getType() == ShelfItemType.MAGAZINE || item.getType() == ShelfItemType.NEWSPAPER) {
            if (sortTitle.equalsIgnoreCase(SortType.SORT_TITLE.toString()) && ((UserLibraryInfo) item.getData()).canHaveGroup()) {
                if (getColumnCount() > 1) {
                    return ((UserLibraryInfo) item.getData()).getName();
                }
                if (!(groupInfos == null || groupInfos.get(((UserLibraryInfo) item.getData()).getMagazineCode()) == null)) {
                    if (isDefaultShelf(getCurrentShelf())) {
                        totalHasRead = groupInfos.get(((UserLibraryInfo) item.getData()).getMagazineCode()).getIssuesCount();
                    } else {
                        totalHasRead = 0;
                        // Same pair count as for book series, but over the group found by magazine
                        // code.
                        for (UserMatchingLibraryInfo matching2 : getMatchingInfos()) {
                            for (UserLibraryInfo search2 : groupInfos.get(((UserLibraryInfo) item.getData()).getMagazineCode()).getUserLibraryInfos()) {
                                if (search2.getIssueCode().equals(matching2.getIssueCode())) {
                                    totalHasRead++;
                                }
                            }
                        }
                    }
                    String unit2 = totalHasRead == 1 ? AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.issue) : AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.issues);
                    subtitle = totalHasRead + " " + unit2;
                    return subtitle;
                }
            }
            // Ungrouped magazines and newspapers show their own name.
            subtitle = ((UserLibraryInfo) item.getData()).getName();
        }
        // Types not handled above, if any reach here, get an empty subtitle.
        return subtitle;
    }

    /**
     * Null item, type or shelf never matches; the all shelf matches everything; each typed
     * built-in shelf matches its own type; any other shelf is treated as custom and needs a
     * matching record.
     */
    @Override
    public boolean matchesShelf(LibraryItem item, String shelf) {
        if (item == null || item.getType() == null || shelf == null) {
            return false;
        }
        if (shelf.equals(SHELF_ALL)) {
            return true;
        }
        if (TextUtils.equals(shelf, SHELF_WRITER) && item.getType() == ShelfItemType.WRITER) {
            return true;
        }
        if (TextUtils.equals(shelf, SHELF_BOOK) && item.getType() == ShelfItemType.BOOK) {
            return true;
        }
        // The nested negations are inverted matches: a magazine item on the magazine shelf skips
        // this block and returns true at the end, and a newspaper or audio item on its own shelf
        // returns true just after the inner blocks.
        if (!TextUtils.equals(shelf, SHELF_MAGAZINE) || item.getType() != ShelfItemType.MAGAZINE) {
            if (!TextUtils.equals(shelf, SHELF_NEWSPAPER) || item.getType() != ShelfItemType.NEWSPAPER) {
                if (!TextUtils.equals(shelf, SHELF_AUDIO) || item.getType() != ShelfItemType.AUDIO) {
                    if (TextUtils.equals(shelf, SHELF_DISNEY) && item.getType() == ShelfItemType.DISNEY) {
                        return true;
                    }
                    if (TextUtils.equals(shelf, SHELF_SKILLLANE) && item.getType() == ShelfItemType.SKILLLANE) {
                        return true;
                    }
                    // Custom shelf: the item belongs to it when a matching entry has its issue code
                    for (UserMatchingLibraryInfo i : getMatchingInfos()) {
                        // A record counts only when issue code, item type and shelf name are all
                        // set, the shelf name equals this shelf and the issue code equals the
                        // item's; records that only define a shelf have no issue code and are
                        // skipped. The item's data must be a UserLibraryInfo for this cast.
                        if (!(i.getIssueCode() == null || i.getItemType() == null || i.getShelfName() == null || !shelf.equals(i.getShelfName()) || !i.getIssueCode().equals(((UserLibraryInfo) item.getData()).getIssueCode()))) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    /**
     * Default shelves come first, then custom shelves, each name once, so index 0 is always the
     * first default shelf; editShelf relies on that when the current shelf disappears.
     */
    @Override
    public List<String> getShelfNames() {
        List<String> shelfNames = new ArrayList();
        for (String name : defaultShelves) {
            if (!shelfNames.contains(name)) {
                shelfNames.add(name);
            }
        }
        for (UserMatchingLibraryInfo i : getMatchingInfos()) {
            // Only records with no issue code and no item type define a shelf; membership records
            // carry both and are skipped, and a null shelf name is skipped.
            if (!(i.getShelfName() == null || shelfNames.contains(i.getShelfName()) || i.getIssueCode() != null || i.getItemType() != null)) {
                shelfNames.add(i.getShelfName());
            }
        }
        return shelfNames;
    }

    /**
     * Lists only custom shelves, in the order of the matching records; the shelf pickers in
     * onActionSelected index this list with the chosen position.
     */
    @Override
    public List<String> getUserShelfNames() {
        List<String> shelfNames = new ArrayList();
        for (UserMatchingLibraryInfo i : getMatchingInfos()) {
            if (!shelfNames.contains(i.getShelfName()) && i.getIssueCode() == null && i.getItemType() == null) {
                shelfNames.add(i.getShelfName());
            }
        }
        return shelfNames;
    }

    @Override
    public void onItemClick(View view, int position, final ItemHolder<LibraryItem> item) {
        // Audio opens its own player path, SkillLane opens the course or shows the expired dialog,
        // and every other type opens through openItem with downloadListener.
        if (item.getItem().getType() == ShelfItemType.AUDIO) {
            openAudioItem(item, position);
        } else if (item.getItem().getType() != ShelfItemType.SKILLLANE) {
            openItem(view, item, position, downloadListener);
        } else if (((UserLibraryInfo) item.getItem().getData()).isExpired()) {
            showExpiredDialog(item);
        } else {
            openSkillLaneCourse(item);
        }
    }

    /**
     * Does nothing when the data is not a UserLibraryInfo; the positive button hands the item to
     * onItemAction with action 0, which opens it in the shop, and the negative button only closes
     * the dialog.
     */
    private void showExpiredDialog(final ItemHolder<LibraryItem> item) {
        if ((item.getItem().getData() instanceof UserLibraryInfo)) {
            UserLibraryInfo book = (UserLibraryInfo) item.getItem().getData();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(ResourceIds.StringIds.expired_title));
            builder.setMessage("\"" + book.getName() + "\" \n" + getString(ResourceIds.StringIds.expired_message));
            builder.setPositiveButton(getString(ResourceIds.StringIds.open_in_shop), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LibraryShelfFragment.this.onItemAction(0, item);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public boolean onActionSelected(String action, final List<ItemHolder<LibraryItem>> items) {
        // An empty selection or an unknown action returns false; every handled action returns true
        // at once, even though the work happens later in a dialog callback, and a move on a
        // default shelf does nothing but still returns true.
        if (items.size() == 0) {
            return false;
        }
        if (action.equalsIgnoreCase(ACTION_DELETE)) {
            if (isDefaultShelf(getCurrentShelf())) {
                // On a default shelf, delete removes items from the library itself, after the user
                // confirms.
                ConfirmDialogs.showConfirmDialog(getActivity(), true, getString(ResourceIds.StringIds.delete_title), getString(ResourceIds.StringIds.delete_message), getString(ResourceIds.StringIds.delete_confirm), getString(ResourceIds.StringIds.delete_cancel), true, true, new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onChosen() {
                        // One timestamp is shared by every item in the batch, so the server sees
                        // them removed at the same moment.
                        String timeNow = DeviceIdHelper.getTimestamp();
                        List<UserLibraryInfo> unsyncedBooks = new ArrayList();
                        for (ItemHolder<LibraryItem> item : items) {
                            if (item.getItem().getData() instanceof UserLibraryInfo) {
                                UserLibraryInfo bookSelected = (UserLibraryInfo) item.getItem().getData();
                                String magazineName = "";
                                String type = "";
                                String issueName = bookSelected.getMagazineName();
                                String magazineCode = bookSelected.getMagazineCode();
                                String issueCode = bookSelected.getIssueCode();
                                // The analytics type comes from the shelf item type; newspaper and
                                // Disney items are reported as "Magazine", and writer items fall
                                // through with an empty name and type.
                                if (item.getItem().getType() == ShelfItemType.BOOK) {
                                    magazineName = bookSelected.getMagazineName();
                                    type = "Book";
                                } else if (item.getItem().getType() == ShelfItemType.AUDIO) {
                                    magazineName = bookSelected.getMagazineName();
                                    type = "Audio";
                                } else if (item.getItem().getType() == ShelfItemType.MAGAZINE) {
                                    magazineName = bookSelected.getName();
                                    type = "Magazine";
                                } else if (item.getItem().getType() == ShelfItemType.NEWSPAPER) {
                                    magazineName = bookSelected.getName();
                                    type = "Magazine";
                                } else if (item.getItem().getType() == ShelfItemType.DISNEY) {
                                    magazineName = bookSelected.getMagazineName();
                                    type = "Magazine";
                                } else if (item.getItem().getType() == ShelfItemType.SKILLLANE) {
                                    magazineName = bookSelected.getMagazineName();
                                    type = "Skilllane";
                                }
                                LibraryShelfFragment.this.getAnalytics().trackRemoveFromShelf(issueName, magazineName, magazineCode, type, issueCode);
                                // Every item joins the list passed to storage cleanup, including
                                // samples that are deleted outright below.
                                unsyncedBooks.add(bookSelected);
                                // Writer items are checked first, so a writer item is marked for
                                // removal and kept for the server even when it is a sample.
                                if (item.getItem().getType() == ShelfItemType.WRITER) {
                                    bookSelected.setTimestamp(timeNow);
                                    bookSelected.setRemove(true);
                                    bookSelected.setMustUpdateToServer(true);
                                    bookSelected.setRecentReadDate("2010-03-01T00:00:00Z");
                                    bookSelected.clearFormatOnDeleteFromLibrary();
                                    bookSelected.saveToDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                                } else if (bookSelected.isSample()) {
                                    bookSelected.deleteFromDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                                } else {
                                    // Other items stay in the database marked as removed and
                                    // flagged for the server, so syncUserLibrary sends the
                                    // removal.
                                    bookSelected.setTimestamp(timeNow);
                                    bookSelected.setRemove(true);
                                    bookSelected.setMustUpdateToServer(true);
                                    bookSelected.setRecentReadDate("2010-03-01T00:00:00Z");
                                    bookSelected.clearFormatOnDeleteFromLibrary();
                                    bookSelected.saveToDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                                }
                                // Each removed item is put back to not downloaded with download
                                // mode NONE.
                                LibraryShelfFragment.this.updateDownloadState(bookSelected, false, DownloadMode.NONE);
                            }
                        }
                        // Cleanup and sync run only when something was removed; sync is disabled
                        // first and syncUserLibrary turns it back on when it finishes or finds
                        // nothing to send.
                        if (unsyncedBooks.size() > 0) {
                            List usageStorageItems = new ArrayList();
                            for (UserLibraryInfo book : unsyncedBooks) {
                                usageStorageItems.addAll(book.toUsageStorageItem(LibraryShelfFragment.this.getActivity()));
                            }
                            StorageManager.deleteItems(usageStorageItems, false);
                            LibraryShelfFragment.this.setSyncEnabled(false);
                            AppSession.getInstance().refreshLibrary();
                            LibraryShelfFragment.this.clearSelection();
                            // With more than one column the column layout is recomputed before the
                            // reload.
                            if (LibraryShelfFragment.this.getColumnCount() > 1) {
                                LibraryShelfFragment.this.updateColumns();
                            }
                            LibraryShelfFragment.this.runLoadJob();
                            LibraryShelfFragment.this.syncUserLibrary();
                        }
                        // The selection scope goes back to single even when nothing was removed.
                        LibraryShelfFragment.this.setSelectionScope(ShelfAction.Scope.SINGLE);
                        if (LibraryShelfFragment.this.shouldShowRestoreIntro()) {
                            // The restore intro is posted to the current thread's looper, so it
                            // appears after this dialog callback has returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ConfirmDialogs.showOptionDialog(LibraryShelfFragment.this.getActivity(), false, LibraryShelfFragment.this.getString(ResourceIds.StringIds.restore_intro_title), LibraryShelfFragment.this.getString(ResourceIds.StringIds.restore_intro_message), LibraryShelfFragment.this.getString(ResourceIds.StringIds.restore_intro_positive), LibraryShelfFragment.this.getString(ResourceIds.StringIds.restore_intro_negative), new ConfirmDialogs.PositiveCallback() {
                                        @Override
                                        public void onPositive(boolean doNotShow) {
                                            // Ticking do-not-show stores false under
                                            // introduceRestoreKey, on either button.
                                            if (doNotShow) {
                                                LibraryShelfFragment.this.setShowRestoreIntro(false);
                                            }
                                            ShopStateHolder.getInstance().getNavigator().openShopTab(LibraryShelfFragment.this.getResources().getString(ResourceIds.StringIds.shop_home));
                                        }
                                    }, new ConfirmDialogs.NegativeCallback() {
                                        @Override
                                        public void onNegative(boolean doNotShow) {
                                            if (doNotShow) {
                                                LibraryShelfFragment.this.setShowRestoreIntro(false);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, new ConfirmDialogs.ConfirmCallback() {
                    // Closing the confirmation without choosing changes nothing.
                    @Override
                    public void onClosed() {
                    }
                });
            } else {
                // On a custom shelf, delete only takes the selected items off this shelf; the
                // library entries themselves are kept.
                OrmUserLibraryDatabaseManager database = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                for (ItemHolder<LibraryItem> item : items) {
                    if (item.getItem().getData() instanceof UserLibraryInfo) {
                        UserLibraryInfo book = (UserLibraryInfo) item.getItem().getData();
                        database.removeCustomShelfBook(book.getIssueCode(), getCurrentShelf());
                    }
                }
                // Matching records are reloaded before the items, so matchesShelf and filterItems
                // see the new membership; clearing the loaded and sync flags makes the reload
                // count as fresh data.
                loadMatchingInfos();
                setDataLoaded(false);
                setSyncCompleted(false);
                reloadItems();
            }
        } else if (action.equalsIgnoreCase(ACTION_MOVE)) {
            // Move is offered only from a custom shelf, matching getActionOptions.
            if (!isDefaultShelf(getCurrentShelf())) {
                showShelfPicker(ACTION_MOVE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OrmUserLibraryDatabaseManager database = OrmUserLibraryDatabaseManager.getInstance(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                        for (ItemHolder<LibraryItem> item : items) {
                            if (item.getItem().getData() instanceof UserLibraryInfo) {
                                UserLibraryInfo book = (UserLibraryInfo) item.getItem().getData();
                                // The picker position is used as an index into
                                // getUserShelfNames(), so the picker must list shelves in that
                                // same order.
                                database.moveCustomShelfBook(book.getIssueCode(), book.getItemType(), LibraryShelfFragment.this.getCurrentShelf(), LibraryShelfFragment.this.getUserShelfNames().get(which));
                            }
                        }
                        // Shelf changes are pushed to the server before matching records and items
                        // are reloaded locally.
                        LibraryShelfFragment.this.syncPendingChanges();
                        LibraryShelfFragment.this.loadMatchingInfos();
                        LibraryShelfFragment.this.setDataLoaded(false);
                        LibraryShelfFragment.this.setSyncCompleted(false);
                        LibraryShelfFragment.this.reloadItems();
                    }
                });
            }
        } else if (!action.equalsIgnoreCase(ACTION_COPY)) {
            return false;
        } else {
            // Copy works from any shelf, default or custom; the source shelf keeps the items.
            showShelfPicker(ACTION_COPY, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OrmUserLibraryDatabaseManager database = OrmUserLibraryDatabaseManager.getInstance(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                    for (ItemHolder<LibraryItem> item : items) {
                        if (item.getItem().getData() instanceof UserLibraryInfo) {
                            database.copyCustomShelfBook((UserLibraryInfo) item.getItem().getData(), LibraryShelfFragment.this.getUserShelfNames().get(which));
                        }
                    }
                    LibraryShelfFragment.this.syncPendingChanges();
                    LibraryShelfFragment.this.loadMatchingInfos();
                    LibraryShelfFragment.this.setDataLoaded(false);
                    LibraryShelfFragment.this.setSyncCompleted(false);
                    LibraryShelfFragment.this.reloadItems();
                }
            });
        }
        return true;
    }

    private boolean shouldShowRestoreIntro() {
        // getPreferences(0) opens the activity's private preference file, so the flag belongs to
        // the hosting activity.
        return getActivity().getPreferences(0).getBoolean(this.introduceRestoreKey, true);
    }

    private void setShowRestoreIntro(boolean isShow) {
        SharedPreferences.Editor editor = getActivity().getPreferences(0).edit();
        editor.putBoolean(this.introduceRestoreKey, isShow);
        // apply() writes in the background; the new value is visible to readers at once.
        editor.apply();
    }

    @Override
    public List<String> getActionOptions() {
        // Delete is always offered; copy only when custom shelves are enabled, and move only when
        // a custom shelf is showing as well.
        List<String> options = new ArrayList();
        options.add(ACTION_DELETE);
        if (hasShelfTabs()) {
            options.add(ACTION_COPY);
            if (!isDefaultShelf(getCurrentShelf())) {
                options.add(ACTION_MOVE);
            }
        }
        return options;
    }

    /**
     * A null item gets the default icon; audio shows available when read or when at least one
     * chapter is downloaded and new otherwise; SkillLane has its own icon; every other case
     * returns -1.
     */
    public int getStatusIcon(LibraryItem item) {
        if (item == null) {
            return ResourceIds.Integers.ic_status_default;
        }
        if (item.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo book = (UserLibraryInfo) item.getData();
            if (item.getType() == ShelfItemType.AUDIO) {
                if (book.isReaded()) {
                    return ResourceIds.Integers.ic_audio_available;
                }
                // The issue code is parsed as an int, so audio items need a numeric issue code or
                // a NumberFormatException is thrown.
                List<ObAudioChapterData> lstDownloaded = ObAudioChapterData.findDownloadedAll(Integer.parseInt(book.getIssueCode()), getActivity());
                if (AudioChapterHelper.filterDownloaded(lstDownloaded).size() > 0) {
                    return ResourceIds.Integers.ic_audio_available;
                }
                return ResourceIds.Integers.ic_audio_new;
            } else if (item.getType() == ShelfItemType.SKILLLANE) {
                return ResourceIds.Integers.ic_skilllane;
            }
        }
        return -1;
    }

    @Override
    public void onSortSelected(SortGroup<ItemHolder<LibraryItem>> selectedGroup) {
        String sort = selectedGroup.getSortName();
        // The chosen sort value is saved per app code and user before the list is rebuilt.
        LibrarySyncHelper.saveSortIndex(getActivity(), ApiFactory.getInstance().getAppCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId(), selectedGroup.getSortValue());
        if (sort.equalsIgnoreCase(SortType.SORT_TITLE.toString())) {
            // clearItemsKeepMatching keeps the loaded matching records; both branches rebuild from
            // loadedItems in memory, and only the title sort groups.
            clearItemsKeepMatching();
            sortedItems = IssueListUtils.groupLibraryItems(new ArrayList(loadedItems));
            addGroupItems(sortedItems);
            filterItems(allItems);
            return;
        }
        clearItemsKeepMatching();
        sortedItems = new ArrayList(loadedItems);
        addGroupItems(sortedItems);
        filterItems(allItems);
    }

    /**
     * Changes custom shelves only; a default shelf name as newName makes the whole call do
     * nothing.
     */
    @Override
    public void editShelf(ShelfAction.Operation operation, String oldName, String newName) {
        OrmUserLibraryDatabaseManager database = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
        if (!isDefaultShelf(newName)) {
            if (operation.equals(ShelfAction.Operation.ADD)) {
                // When the lookup for newName returns non-null the name is taken, so a toast is
                // shown and nothing changes; renames below use the same check.
                if (database.getMatchingLibraryInfos(newName, UserMatchingLibraryInfo.Status.MustDeleteToServer) != null) {
                    ToastHelper.show(getActivity(), newName + " is already exists.", 1);
                } else {
                    database.addShelf(newName);
                    syncPendingChanges();
                }
            } else if (operation.equals(ShelfAction.Operation.DELETE)) {
                // Deleting a shelf also reloads items, since the current view may have been
                // showing that shelf.
                database.deleteShelf(oldName);
                syncPendingChanges();
                reloadItems();
            } else if (operation.equals(ShelfAction.Operation.RENAME)) {
                if (database.getMatchingLibraryInfos(newName, UserMatchingLibraryInfo.Status.MustDeleteToServer) != null) {
                    ToastHelper.show(getActivity(), newName + " is already exists.", 1);
                } else {
                    database.renameShelf(oldName, newName);
                    syncPendingChanges();
                }
            }
            // After any change the matching records are reloaded; if the current shelf no longer
            // exists, the first shelf name, a default shelf, is selected.
            loadMatchingInfos();
            if (!shelfExists(getCurrentShelf())) {
                selectShelf((String) getShelfNames().get(0));
            }
        }
    }

    @Override
    public boolean hasShelfTabs() {
        // Reads a boolean resource through the static FragmentTabs.instance, so that instance must
        // exist before any shelf action is offered.
        return FragmentTabs.instance.getResources().getBoolean(ResourceIds.Bools.enable_custom_shelf);
    }

    /**
     * Opens the item's shop page; books, magazines, newspapers and Disney books build a shop URL
     * from a string resource tag, SkillLane goes through LibraryManager and audio through an app
     * link.
     */
    @Override
    public void onItemAction(int actionId, ItemHolder<LibraryItem> itemHolder) {
        if (itemHolder.getItem().getData() instanceof UserLibraryInfo) {
            UserLibraryInfo book = (UserLibraryInfo) itemHolder.getItem().getData();
            int displayType = ContentType.NONE.getIntValue();
            ContentType bookType = book.getContentType();
            String tag = "";
            if (bookType == ContentType.BOOK) {
                tag = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.mh);
                displayType = ContentType.BOOK.getIntValue();
            } else if (bookType == ContentType.MAGAZINE) {
                tag = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.rD);
                displayType = ContentType.MAGAZINE.getIntValue();
            } else if (bookType == ContentType.NEWSPAPER) {
                tag = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.rD);
                displayType = ContentType.NEWSPAPER.getIntValue();
            } else if (bookType == ContentType.DISNEYBOOK) {
                tag = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.nZ);
                displayType = ContentType.DISNEYBOOK.getIntValue();
            } else if (bookType == ContentType.SKILLLANE) {
                LibraryManager.getInstance().openSkillLane(book, getActivity(), getRequestManager());
                return;
            } else if (bookType == ContentType.AUDIO) {
                // For example, app code "xy" and audio book id 42 give "/app/xy/audio/42".
                String linkUrl = "/app/" + AppConfig.appCode + "/audio/" + book.getAudioBookID();
                AudioBookInfo audioBook = new AudioBookInfo();
                audioBook.setLinkUrl(linkUrl);
                new ShopLinkHandler(getActivity(), getRequestManager()).openItem(audioBook, AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.my_shelf));
                return;
            }
            // Other content types leave displayType at NONE, and an empty tag string also stops
            // here, so nothing opens for them.
            if (displayType != ContentType.NONE.getIntValue() && !tag.isEmpty()) {
                // With issue code 12345 the link is the app's URL scheme, then "://shop/", the
                // tag, then "/issue?id=12345".
                String linkUrl2 = AppConfig.urlScheme + "://shop/" + tag + "/" + "issue?id=" + book.getIssueCode();
                WidgetInfo info = new WidgetInfo();
                info.setLinkUrl(linkUrl2);
                info.setIsMatureContent(book.isMatureContent());
                new FragmentShopActionHandler(this, getRequestManager(), displayType).openWidget(info, AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.my_shelf));
            }
        }
    }

    @Override
    public boolean isRefreshable() {
        // Always true, so loadGroups always starts the issue downloader.
        return true;
    }

    @Override
    public int getItemHeight() {
        return 48;
    }

    /**
     * Decides whether an item shows an action marker: expired items always do; when sorted by
     * title a groupable item does while it is not yet grouped; otherwise only when nothing is
     * read, downloaded or stored locally.
     */
    public boolean isActionNeeded(LibraryItem item) {
        try {
            if (!(item.getData() instanceof UserLibraryInfo)) {
                return false;
            }
            boolean isActionNeeded;
            UserLibraryInfo book = (UserLibraryInfo) item.getData();
            if (getSortGroups().get(getSelectedSortIndex()).getSortName().equals(SortType.SORT_TITLE.toString())) {
                isActionNeeded = true;
            } else {
                isActionNeeded = false;
            }
            // Expiry is checked before anything else, so expired items are flagged whatever their
            // group or download state.
            if (book.isExpired()) {
                return true;
            }
            // Grouping is tested only under the title sort; under other sorts groupable items fall
            // through to the download checks.
            if (book.canHaveGroup() && isActionNeeded) {
                return !isGrouped(book);
            }
            // SkillLane, read and downloaded items need no action.
            if (book.isSkilllane() || book.isReaded() || isItemDownloaded(item)) {
                return false;
            }
            // A local file for the current user also counts as present.
            if (LibraryManager.getInstance().hasLocalFile(book, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isSkilllaneItem(LibraryItem item) {
        return item.getType() == ShelfItemType.SKILLLANE;
    }

    @Override
    public int getItemCount() {
        // Returns the value LibrarySyncHelper holds for this app code and user, the same store
        // onSortSelected writes with saveSortIndex.
        return LibrarySyncHelper.getSortIndex(getActivity(), ApiFactory.getInstance().getAppCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
    }

    @Override
    protected void loadGroups(List<String> items) {
        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(AppConfigHolder.getInstance().getContext(), ApiFactory.getInstance().getCurrentUser().getUserId());
        // Loaded groups are merged into groupInfos and groupedItems keyed by group name, so a
        // group that loads again replaces its earlier entry.
        this.groupInfos.putAll(databaseManager.getGroupUserLibraryInfos(items, LibrarySyncHelper.isFilterEnabled(getActivity()), false));
        for (UserLibraryGroupItemInfo groupUserLibrary : this.groupInfos.values()) {
            List<LibraryItem> groupItems = new ArrayList();
            for (UserLibraryInfo book : groupUserLibrary.getUserLibraryInfos()) {
                groupItems.add(createLibraryItem(book));
            }
            this.groupedItems.put(groupUserLibrary.getGroupName(), groupItems);
        }
        // Only groups made purely of issue-based items are handed to the downloader
        Map<String, Map<String, UserLibraryInfo>> bookGroups = new HashMap();
        for (UserLibraryGroupItemInfo groupUserLibrary2 : this.groupInfos.values()) {
            Map<String, UserLibraryInfo> books = new HashMap();
            boolean hasNotGroupableBook = false;
            for (UserLibraryInfo book2 : groupUserLibrary2.getUserLibraryInfos()) {
                // One book, audio, EPUB or writer item excludes the whole group; the break stops
                // early and the partial map is dropped.
                if (book2.isBookType() || book2.isAudioType() || book2.isEpubFormat() || book2.isWriterBookType()) {
                    hasNotGroupableBook = true;
                    break;
                }
                books.put(book2.getIssueCode(), book2);
            }
            // For example, a group of three magazine issues goes to the downloader keyed by issue
            // code, while a group that holds one EPUB does not.
            if (!hasNotGroupableBook) {
                bookGroups.put(groupUserLibrary2.getGroupName(), books);
            }
        }
        if (isRefreshable()) {
            // The downloader gets the application context and the current user's access token.
            new IssueDownloader().downloadAll(AppConfigHolder.getInstance().getContext(), bookGroups, ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccessToken());
        }
    }

    private void startAutoDownload() {
        // Skipped while a refresh is showing, so a call that arrives during the first load or a
        // forced reload does not start a second server pull.
        if (!isRefreshing()) {
            setRefreshing(true);
            AutoDownloadHelper.syncLibraryFromServer(AppConfigHolder.getInstance().getContext(), new AsyncJob.AsyncResultAction<Boolean>() {
                @Override
                public void onResult(Boolean autodownload) {
                    // Once the server pull finishes, the first-load phase ends, sync is marked
                    // complete and the local load job runs to show the new data.
                    LibraryShelfFragment.this.isFirstLoad = false;
                    LibraryShelfFragment.this.setSyncCompleted(true);
                    LibraryShelfFragment.this.setRefreshing(false);
                    LibraryShelfFragment.this.runLoadJob();
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Becoming visible forces a local reload; becoming hidden takes the server refresh path
        // through refreshShelf(false).
        refreshShelf(visible);
    }

    public void refreshShelf(boolean forceReload) {
        // A forced reload only re-reads the local database; it does not contact the server.
        if (forceReload) {
            setRefreshing(true);
            setDataLoaded(false);
            runLoadJob();
            return;
        }
        // The request manager must be started before refreshData and the requests behind it
        // execute.
        if (!getRequestManager().isStarted()) {
            getRequestManager().start(AppConfigHolder.getInstance().getContext());
        }
        setSyncCompleted(false);
        refreshData();
    }

    /**
     * Returns true only when syncUserLibrary actually sent a request; offline it returns false, so
     * refreshData carries on without pushing changes.
     */
    protected boolean resetProgress() {
        if (!AppConfig.isOnline(getActivity(), true)) {
            return false;
        } else {
            syncPendingChanges();
            return syncUserLibrary();
        }
    }

    /**
     * Custom-shelf changes go out only when online and custom shelves are enabled; renames go
     * first, and membership sync is sent only after a rename succeeds.
     */
    protected void syncPendingChanges() {
        boolean needRename = false;
        boolean needSync = false;
        if (AppConfig.isOnline(getActivity(), true) && hasShelfTabs()) {
            OrmUserLibraryDatabaseManager database = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
            if (database.getUnRenameMatchingLibraryInfos().size() > 0) {
                needRename = true;
            }
            if (database.getAllUnsyncMatchingLibraryInfos().size() > 0) {
                needSync = true;
            }
            if (needRename) {
                // The flag is copied into a final local so the listener can read it.
                final boolean s = needSync;
                requestRename(new RequestListener<ValueBooleanCore>() {
                    @Override
                    public void onRequestSuccess(ValueBooleanCore result) {
                        if (s) {
                            LibraryShelfFragment.this.requestSync();
                        }
                    }

                    // A failed rename shows the error and reloads local state; the membership sync
                    // is not sent in that case.
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        ToastHelper.show(LibraryShelfFragment.this.getActivity(), e.getMessage(), 1);
                        LibraryShelfFragment.this.loadMatchingInfos();
                        LibraryShelfFragment.this.reloadItems();
                    }
                });
            } else if (needSync) {
                requestSync();
            }
        }
    }

    /**
     * Sends every matching record still waiting for a rename, with the user's account id, app code
     * and access token; the caller's listener gets the result.
     */
    protected void requestRename(RequestListener<ValueBooleanCore> listener) {
        if (hasShelfTabs()) {
            OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServiceManager().getLibraryApi().requestRenameCollection(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccountId(), ApiFactory.getInstance().getAppCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccessToken(), databaseManager.getUnRenameMatchingLibraryInfos());
            getRequestManager().execute(request, listener);
        }
    }

    /**
     * Sends every unsynced matching record; the server's answer then replaces the local records.
     */
    protected void requestSync() {
        if (hasShelfTabs()) {
            OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServiceManager().getLibraryApi().requestSyncCollectionLibrary(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccountId(), ApiFactory.getInstance().getAppCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccessToken(), databaseManager.getAllUnsyncMatchingLibraryInfos());
            getRequestManager().execute(request, new RequestListener<CollectionLibraryCore>() {
                @Override
                public void onRequestSuccess(CollectionLibraryCore result) {
                    OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                    List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList();
                    // Each collection entry from the server becomes a matching record with status
                    // Normal.
                    for (CollectionLibraryInfo library : result.getData().getList()) {
                        matchingLibraryInfos.add(new UserMatchingLibraryInfo(library, UserMatchingLibraryInfo.Status.Normal));
                    }
                    databaseManager.updateMatchingLibraryInfosFromServer(matchingLibraryInfos);
                    LibraryShelfFragment.this.loadMatchingInfos();
                    LibraryShelfFragment.this.reloadItems();
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    // On failure the error message is shown and the screen is rebuilt from
                    // whatever is stored locally.
                    ToastHelper.show(LibraryShelfFragment.this.getActivity(), e.getMessage(), 1);
                    LibraryShelfFragment.this.loadMatchingInfos();
                    LibraryShelfFragment.this.reloadItems();
                }
            });
        }
    }

    /**
     * Local matching records are loaded before the request, so custom shelves can show while the
     * server collection is fetched.
     */
    protected void requestCollection() {
        if (hasShelfTabs()) {
            loadMatchingInfos();
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServiceManager().getLibraryApi().requestGetCollectionLibrary(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccountId(), ApiFactory.getInstance().getAppCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccessToken());
            getRequestManager().execute(request, new RequestListener<CollectionLibraryCore>() {
                @Override
                public void onRequestSuccess(CollectionLibraryCore result) {
                    OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                    List<UserMatchingLibraryInfo> matchingLibraryInfos = new ArrayList();
                    for (CollectionLibraryInfo library : result.getData().getList()) {
                        matchingLibraryInfos.add(new UserMatchingLibraryInfo(library, UserMatchingLibraryInfo.Status.Normal));
                    }
                    // The server list is stored the same way as in requestSync, then the shelves
                    // and items are rebuilt from it.
                    databaseManager.updateMatchingLibraryInfosFromServer(matchingLibraryInfos);
                    LibraryShelfFragment.this.loadMatchingInfos();
                    LibraryShelfFragment.this.reloadItems();
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    ToastHelper.show(LibraryShelfFragment.this.getActivity(), e.getMessage(), 1);
                    LibraryShelfFragment.this.loadMatchingInfos();
                    LibraryShelfFragment.this.reloadItems();
                }
            });
        }
    }

    /**
     * Pushes library removals and other unsynced entries to the server; it returns true only when
     * a request was sent, and false when a sync is already running or nothing is waiting.
     */
    protected boolean syncUserLibrary() {
        // A second call while a sync is running only disables sync and returns.
        if (isSyncing) {
            setSyncEnabled(false);
            return false;
        }
        loadingDialog = new LoadingDialog(getActivity());
        List<SyncLibraryRequestIncludeAudioInfo> requestItems = new ArrayList();
        OrmUserLibraryDatabaseManager mDataBaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ApiFactory.getInstance().getCurrentUser().getUserId());
        final List<UserLibraryInfo> unsyncedUserLibraries = new ArrayList(mDataBaseManager.getAllUnsyncUserLibraryInfos());
        // With nothing unsynced, sync is enabled again and no request or dialog is shown.
        if (unsyncedUserLibraries.size() == 0) {
            setSyncEnabled(true);
            return false;
        }
        for (UserLibraryInfo userLibraryInfo : unsyncedUserLibraries) {
            // Each request item carries issue code, remove flag, timestamp and item type, the
            // fields the delete flow sets.
            requestItems.add(new SyncLibraryRequestIncludeAudioInfo(userLibraryInfo.getIssueCode(), userLibraryInfo.isRemove(), userLibraryInfo.getTimeStamp(), userLibraryInfo.getItemType()));
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServiceManager().getLibraryApi().requestSyncLibrary(ApiFactory.getInstance().getAppCode(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getAccountId(), requestItems);
        loadingDialog.show(false, AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.syncing));
        // isSyncing is set before the request runs, so calls made while it is in flight take the
        // early return.
        isSyncing = true;
        getRequestManager().execute(request, new RequestListener<ValueBooleanCore>() {
            @Override
            public void onRequestSuccess(ValueBooleanCore result) {
                LibraryShelfFragment.this.isSyncing = false;
                LibraryShelfFragment.this.loadingDialog.dismiss();
                LibraryShelfFragment.this.setSyncEnabled(true);
                // When the server's value is false nothing is saved, so the entries stay marked
                // for the server and go out again on the next sync.
                if (result.getData().getValue()) {
                    for (UserLibraryInfo userLibraryInfo : unsyncedUserLibraries) {
                        // Removed writer books are dropped locally once the server has them
                        if (userLibraryInfo.getItemType().equalsIgnoreCase("WriterBook")) {
                            if (userLibraryInfo.isRemove()) {
                                userLibraryInfo.deleteFromDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                            } else {
                                // Entries that were accepted are kept with the must-update flag
                                // cleared, so they are not sent again.
                                userLibraryInfo.setMustUpdateToServer(false);
                                userLibraryInfo.saveToDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                            }
                        } else {
                            userLibraryInfo.setMustUpdateToServer(false);
                            userLibraryInfo.saveToDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                        }
                    }
                    // After a successful sync, the current timestamp is stored under
                    // "key_userlibrary_was_initsync" in the user's preferences.
                    PreferenceHelper.getUserPreferences(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).edit().putString("key_userlibrary_was_initsync", DeviceIdHelper.getTimestamp()).apply();
                    // This runs only when the server value is true, and it re-enters refreshData,
                    // which calls syncUserLibrary again for whatever is still unsynced.
                    LibraryShelfFragment.this.resetDownloadProgress();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure every entry is marked for the server again, so nothing is lost; the
                // cause's text is shown when there is one.
                LibraryShelfFragment.this.isSyncing = false;
                LibraryShelfFragment.this.setSyncEnabled(true);
                for (UserLibraryInfo userLibraryInfo : unsyncedUserLibraries) {
                    userLibraryInfo.setMustUpdateToServer(true);
                    userLibraryInfo.saveToDatabase(LibraryShelfFragment.this.getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                }
                LibraryShelfFragment.this.loadingDialog.dismiss();
                if (e != null && e.getCause() != null && e.getCause().toString() != null) {
                    ToastHelper.show(LibraryShelfFragment.this.getActivity(), e.getCause().toString(), 1);
                }
            }
        });
        return true;
    }

    /**
     * Chooses the items for the current shelf: each typed shelf uses its own list, other default
     * shelves use every item, and custom shelves use every item, or group entries when sorted by
     * title.
     */
    @Override
    public void filterItems(List<LibraryItem> items) {
        List<LibraryItem> recognizedItems = new ArrayList();
        recognizedItems.clear();
        // The title sort matters only for custom shelves here.
        boolean sortByTitle = getSortGroups().get(getSelectedSortIndex()).getSortName().equals(SortType.SORT_TITLE.toString());
        if (getCurrentShelf().equalsIgnoreCase(SHELF_BOOK)) {
            recognizedItems.addAll(bookItems);
        } else if (getCurrentShelf().equalsIgnoreCase(SHELF_MAGAZINE)) {
            recognizedItems.addAll(magazineItems);
        } else if (getCurrentShelf().equalsIgnoreCase(SHELF_NEWSPAPER)) {
            recognizedItems.addAll(newspaperItems);
        } else if (getCurrentShelf().equalsIgnoreCase(SHELF_AUDIO)) {
            recognizedItems.addAll(audioItems);
        } else if (getCurrentShelf().equalsIgnoreCase(SHELF_WRITER)) {
            recognizedItems.addAll(writerItems);
        } else if (getCurrentShelf().equalsIgnoreCase(SHELF_DISNEY)) {
            recognizedItems.addAll(disneyItems);
        } else if (getCurrentShelf().equalsIgnoreCase(SHELF_SKILLLANE)) {
            recognizedItems.addAll(skillLaneItems);
        } else if (isDefaultShelf(getCurrentShelf())) {
            recognizedItems.addAll(allItems);
        } else {
            // Custom shelf sorted by title: show one entry per group that has issues on this shelf
            Map<String, LibraryItem> allGroupItems = new WeakHashMap();
            // Under the title sort, items that cannot be grouped or are not grouped pass through
            // unchanged; grouped items are replaced by group entries.
            if (sortByTitle) {
                for (LibraryItem libItem : allItems) {
                    UserLibraryInfo book = (UserLibraryInfo) libItem.getData();
                    if (book.canHaveGroup() && isGrouped(book)) {
                        for (UserLibraryInfo groupItem : groupInfos.get(book.getGroupName()).getUserLibraryInfos()) {
                            for (UserMatchingLibraryInfo matching : getMatchingInfos()) {
                                // One entry is kept per group name: a later matching issue of the
                                // same group overwrites the earlier entry in the map.
                                if (!(matching.getIssueCode() == null || matching.getItemType() == null || matching.getShelfName() == null || !matching.getIssueCode().equals(groupItem.getIssueCode()))) {
                                    allGroupItems.put(groupItem.getGroupName(), createLibraryItem(groupItem));
                                }
                            }
                        }
                    } else {
                        recognizedItems.add(libItem);
                    }
                }
                for (LibraryItem groupItem2 : allGroupItems.values()) {
                    recognizedItems.add(groupItem2);
                }
            } else {
                // Under other sorts the full list goes on unchanged.
                recognizedItems.addAll(allItems);
            }
        }
        // The refresh indicator is switched on whenever there is something to show, before the
        // base class filters it.
        if (!recognizedItems.isEmpty()) {
            setRefreshing(true);
        }
        super.filterItems(recognizedItems);
    }
}
