/*
 * Drives a library shelf fragment in one of two modes. RESTORE lists the user's library entries so
 * that selected ones can be put back and pushed to the server. READING lists only entries that are
 * read or downloaded, and lets them be opened or reset. Loading runs on a background job that is
 * built once: it reads the local database, groups entries by series or magazine code when sorting
 * by title, hands them to the ShelfFragment base and then applies the mode's filter. Menu actions
 * change UserLibraryInfo rows locally, then either sync the unsynced rows through a RoboSpice
 * request or reload the shelf. The shared firstLoad flag decides whether the loading indicator and
 * the empty view appear.
 */
package melnevex.libv3.ui.base.shelf;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppSession;
import melnevex.lib.DeviceIdHelper;
import melnevex.lib.IssueListUtils;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.browse.ShelfAction;
import melnevex.lib.ui.browse.SortGroup;
import melnevex.lib.ui.browse.SortType;
import melnevex.lib.ui.browse.model.ItemHolder;
import melnevex.lib.ui.browse.model.LibraryItem;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.audio.AudioChapterHelper;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.preferences.StorageManager;
import melnevex.libv3.ResourceIds.DrawableIds;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.content.ContentTabView;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ResourceUtils;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The mode chosen at construction drives almost every override below through paired
 * RESTORE/READING branches. Base-class state such as allLibraryInfos, groupedLibraryInfos,
 * allItems, groupInfos and groupedItems is filled by the load job and by loadGroups, and it is
 * read by the subtitle and filter methods.
 */
public class MyShelfTab extends ShelfFragment<LibraryItem> {

    /**
     * getScreenName returns this tag in RESTORE mode. trackScreen sends no hit for it.
     */
    private static final String RESTORE_TAG = "restore-library";
    /**
     * getScreenName returns this tag in READING mode. trackScreen sends an analytics hit only for
     * this tag.
     */
    private static final String LIBRARY_TAG = "library";

    /**
     * The Object-typed adapter callbacks below cast to LibraryItem and delegate to the typed
     * helpers. Any other object type would throw ClassCastException.
     */
    @Override
    public boolean canSelect(Object obj)                {return isSelectable((LibraryItem)obj);}
    @Override
    public String getSubtitle(Object obj)               {return getItemSubtitle((LibraryItem)obj);}
    @Override
    public int getItemIconResId(Object obj)             {return getPlaceholderResId((LibraryItem)obj);}
    @Override
    public boolean canDragItem(Object obj)              {return canDrag((LibraryItem)obj);}
    @Override
    public boolean hasSkillLaneBadge(Object obj)        {return isSkillLaneItem((LibraryItem)obj);}

    public enum ShelfMode { RESTORE, READING }
    /**
     * Read by nearly every method with mode.equals(...), so it must be set before the fragment
     * starts. The no-argument constructor leaves it null.
     */
    public ShelfMode mode;

    /**
     * Stays true until the first load job finishes. While true, loadLibrary skips
     * setLoading(true), the finish handler skips setLoading(false), and createEmptyView returns
     * null, so the first load shows neither a spinner toggle nor an empty view.
     */
    private boolean firstLoad = true;

    /** Ctor */
    public MyShelfTab() { super(); }
    /**
     * RESTORE hides sorting and search and shows selection checkboxes. READING only hides the
     * header. Other flags keep the base defaults.
     */
    public MyShelfTab(ShelfMode mode, Activity activity) {
        super(activity);

        this.mode = mode;
        if (mode.equals(ShelfMode.RESTORE))
        {
            setSortVisible(false);
            setSearchVisible(false);
            setCheckboxVisible(true);
        }
        else if (mode.equals(ShelfMode.READING)) {
            setHeaderVisible(false);
        }
    }

    @Override
    public void onStart() {
        // The base onStart runs first, then menu, action mode and toolbar are set for the current
        // mode. READING shows the shared FragmentTabs toolbar here, and onStop hides it again.
        super.onStart();

        setMenuVisible(true);
        if (mode == ShelfMode.RESTORE) {
            setActionMode(ShelfAction.ShelfActionMode.RESTORE);
        }
        if (mode == ShelfMode.READING) {
            FragmentTabs.setToolbarVisible(true);
        }

        getAnalytics().logScreen("Screen - My Shelf Reading");

        if (mode.equals(ShelfMode.RESTORE)) {
            // RESTORE runs its own start hook. READING sends the screen-view hit instead, so each
            // start produces at most one of the two.
            onRestoreModeStarted();
        }
        else if (mode.equals(ShelfMode.READING)) {
            trackScreen(getScreenName());
        }
    }

    @Override
    public void onStop() {
        // Undoes the toolbar change made in onStart before the base class stops, so the toolbar
        // stays visible only while a READING shelf is started.
        if (mode == ShelfMode.READING) {
            FragmentTabs.setToolbarVisible(false);
        }
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        // Both branches cover every ShelfMode value. The null return is reached only when mode
        // itself is null, and in that case mode.equals throws before it is reached.
        if (mode.equals(ShelfMode.RESTORE)) { return RESTORE_TAG; }
        else if (mode.equals(ShelfMode.READING)) { return LIBRARY_TAG; }
        else                                    { return null; }
    }

    private void trackScreen(String screenName){
        // Only the READING tag sends a hit. It goes to the application's APP_TRACKER with the
        // screen name taken from getScreenName again, and carries custom dimension 13 set to
        // "device".
        if (LIBRARY_TAG.equals(screenName)) {
            AnalyticsApplication application  = (AnalyticsApplication) getActivity().getApplication();
            Tracker analyticsTracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
            analyticsTracker.setScreenName(getScreenName());
            com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
            analyticsTracker.send(hitBuilder.setCustomDimension(13,"device").build());
        }
    }

    /** Fragment lifecycle */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        // A signed-out user gets no database read. The loading indicator is turned off so the
        // shelf does not stay in a loading state.
        if (!ServiceLocator.getInstance().getUserManager().isLoggedIn()) {
            setLoading(false);
        } else {
            loadLibrary(true);
        }
    }

    @Override
    public void onDataCleared() {
    }

    /////////////////////////////////// Load Library ///////////////////////////////////////

    private void resetDownloadProgress() {
        // Marks data as not ready before the reload, so the base class treats the shelf as stale
        // until the job calls setDataReady(true). Used by the empty view's refresh and after a
        // successful sync.
        setDataReady(false);
        loadLibrary(true);
    }

    // Builds the shelf loading job once and reuses it afterwards.
    private com.arasthel.asyncjob.AsyncJob resetProgress() {
        // The job and its single-thread executor are created on the first call only. Later loads
        // restart the same job on the same executor, so load runs queue one after another instead
        // of overlapping.
        if (loadJob == null) {
            loadJob = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>()
                    .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<Object>() {
                        @Override
                        public Object doAsync() {
                            // Load data from database.
                            clearItems();

                            // Keeps an ungrouped copy in allLibraryInfos. onLoadComplete later
                            // regroups from this list when the sort changes, without another
                            // database read.
                            allLibraryInfos = new ArrayList<>(loadLibraryItems());
                            if (mode == ShelfMode.READING) {
                                // In READING mode only the title sort groups entries. For example,
                                // three issues of one magazine collapse into one group entry under
                                // title sort, but stay three separate entries under any other
                                // sort.
                                String sortKey = getSortGroups().get(getSelectedSortIndex()).getSortKey();
                                if (sortKey.equalsIgnoreCase(SortType.SORT_TITLE.toString())) {
                                    groupedLibraryInfos = IssueListUtils.groupLibraryItems(new ArrayList(allLibraryInfos));
                                } else {
                                    groupedLibraryInfos = new ArrayList<>(allLibraryInfos);
                                }
                            } else if (mode == ShelfMode.RESTORE) {
                                // RESTORE never groups, so every library row stays individually
                                // selectable.
                                groupedLibraryInfos = new ArrayList<>(allLibraryInfos);
                            }

                            // Data is marked ready before items are pushed to the base lists.
                            // setLibraryItems receives the flat list and addGroupItems the
                            // possibly grouped one.
                            setDataReady(true);

                            setLibraryItems(allLibraryInfos);
                            addGroupItems(groupedLibraryInfos);
                            return true;
                        }})
                    .doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Object>() {
                        @Override
                        public void onResult(Object obj) {
                            // This runs after doAsync. On the first load the indicator was never
                            // switched on by loadLibrary, so it is left alone here, and firstLoad
                            // is then cleared so that later loads toggle it.
                            if (!firstLoad) setLoading(false);
                            firstLoad = false;

                            // Filtering always starts from allItems. applyFilter then picks the
                            // per-type list for the current mode.
                            applyFilter(allItems);
                        }
                    })
                    .create();

            loadExecutor = Executors.newSingleThreadExecutor();
            loadJob.setExecutorService(loadExecutor);
        }
        return loadJob;
    }

    private void loadLibrary(boolean withEmpty) {
        // Pairs with the finish handler in resetProgress: the indicator is shown here only when it
        // will later be hidden there.
        if (!firstLoad) {
            setLoading(true);
        }
        resetProgress().start();
    }

    /////////////////////////////////////// Create View - Base implementation. //////////////////////////////////////////////////

    @Override
    public View createEmptyView(String sortKey) {
        // Returns null until the first load has completed, so no empty state appears before any
        // data has been read.
        View view = null;
        if (!firstLoad) {
            if (mode.equals(ShelfMode.RESTORE)) {
                view = LayoutInflater.from(getActivity()).inflate(LayoutIds.gp, null);
                // The RESTORE empty layout is inflated without a parent, so match-parent layout
                // params are set explicitly to make it fill its container.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (mode == MyShelfTab.ShelfMode.READING) {
                ContentTabView contentView = new ContentTabView(getActivity(), ContentType.BOOK.getIntValue(), new ContentTabView.Listener() {
                    @Override
                    public void onRefresh() {
                        // Refreshing from the empty view marks data as not ready and then reloads
                        // the shelf.
                        resetDownloadProgress();
                    }

                    @Override
                    public void onOpenShop() {
                        // Opens a shop section through the global shop callback, passing two
                        // string resources as its arguments.
                        ShopStateHolder.getInstance().getCallback().openSection(getActivity().getResources().getString(StringIds.sx), getActivity().getResources().getString(StringIds.aA));
                    }

                    @Override
                    public void onSecondaryAction() {
                    }
                });
                contentView.setTitleText(getResources().getString(StringIds.gu));
                contentView.setImageVisibility(View.GONE);
                contentView.setButtonText(getResources().getString(StringIds.oq));
                view = contentView;
            }
        }
        return view;
    }

    //////////////////////////////////////// Data Configuration Overrides. //////////////////////////////////////////////////

    public boolean isSelectable(LibraryItem libraryItem) {
        // An item is selectable only when it exists, has a type other than NONE, and the shelf is
        // in SINGLE or RESTORE action mode. With any other action mode every item is unselectable.
        return (libraryItem != null && libraryItem.getType() != null && libraryItem.getType() != LibraryItem.ShelfItemType.NONE)
                && (getActionMode() == ShelfAction.ShelfActionMode.SINGLE || getActionMode() == ShelfAction.ShelfActionMode.RESTORE);
    }

    /* Sub-title of item. */

    public String getItemSubtitle(LibraryItem libraryItem) {
        // Stays empty for item types that no branch handles, for example WRITER items in a RESTORE
        // shelf fall to the author branch, while unhandled types in READING return "".
        String subTitle = "";
        if (mode == ShelfMode.READING) {
            // The selected sort group decides whether groups exist. This must match the grouping
            // chosen in the load job and in onLoadComplete.
            String sortKey = getSortGroups().get(getSelectedSortIndex()).getSortKey();
            if (libraryItem.getType() == LibraryItem.ShelfItemType.BOOK || libraryItem.getType() == LibraryItem.ShelfItemType.DISNEY || libraryItem.getType() == LibraryItem.ShelfItemType.AUDIO || libraryItem.getType() == LibraryItem.ShelfItemType.WRITER) {
                if (sortKey.equalsIgnoreCase(SortType.SORT_TITLE.toString())) {
                    // For a groupable book-like entry under title sort: multi-column grids show
                    // the entry name, a single column shows an issue count when a group exists for
                    // its series name, and otherwise the author is shown.
                    if (((UserLibraryInfo) libraryItem.getData()).canHaveGroup()) {
                        if (getColumnCount() > 1) {
                            subTitle = ((UserLibraryInfo) libraryItem.getData()).getName();
                        } else if (groupInfos != null &&
                                groupInfos.get(((UserLibraryInfo) libraryItem.getData()).getBookSeriesName()) != null) {
                            // Issue count for a one-column list. Under the all filter it is the
                            // group's stored issue count. Under any other filter it counts group
                            // issues whose issue code appears in the matching infos. For example,
                            // if two of a series' five issues match, the count is 2 and the plural
                            // resource is used.
                            int count = 0;
                            if (isAllFilter(getFilterKey())) {
                                count = groupInfos.get(((UserLibraryInfo) libraryItem.getData()).getBookSeriesName()).getIssuesCount();
                            } else {
                                for (UserMatchingLibraryInfo matchInfo : getMatchingInfos()) {
                                    for (UserLibraryInfo lb : groupInfos.get(((UserLibraryInfo) libraryItem.getData()).getBookSeriesName()).getUserLibraryInfos()) {
                                        if (lb.getIssueCode().equals(matchInfo.getIssueCode()))
                                            ++count;
                                    }
                                }
                            }
                            // The count is followed by StringIds.re when it is exactly 1 and by
                            // StringIds.rf otherwise, so 1 gives the singular resource and 0 or 2
                            // give the plural one.
                            subTitle = "" + count + " " + (count == 1 ? FragmentTabs.instance.getResources().getString(StringIds.re) : FragmentTabs.instance.getResources().getString(StringIds.rf));
                        } else {
                            subTitle = ((UserLibraryInfo) libraryItem.getData()).getAuthor();
                        }
                    } else {
                        subTitle = ((UserLibraryInfo) libraryItem.getData()).getAuthor();
                    }
                } else {
                    subTitle = ((UserLibraryInfo) libraryItem.getData()).getAuthor();
                }
            } else if (libraryItem.getType() == LibraryItem.ShelfItemType.SKILLLANE) {
                // SkillLane entries show the instructor no matter which sort is selected.
                subTitle = ((UserLibraryInfo) libraryItem.getData()).getInstructor();
            } else if (libraryItem.getType() == LibraryItem.ShelfItemType.MAGAZINE || libraryItem.getType() == LibraryItem.ShelfItemType.NEWSPAPER) {
                // Magazines and newspapers repeat the book logic but are grouped by magazine code
                // instead of series name. When grouping does not apply, they fall back to the
                // entry name rather than an author.
                if (sortKey.equalsIgnoreCase(SortType.SORT_TITLE.toString())) {
                    if (((UserLibraryInfo) libraryItem.getData()).canHaveGroup()) {
                        if (getColumnCount() > 1) {
                            subTitle = ((UserLibraryInfo) libraryItem.getData()).getName();
                        } else if (groupInfos != null && groupInfos.get(((UserLibraryInfo) libraryItem.getData()).getMagazineCode()) != null) {
                            int count = 0;
                            if (isAllFilter(getFilterKey())) {
                                count = groupInfos.get(((UserLibraryInfo) libraryItem.getData()).getMagazineCode()).getIssuesCount();
                            } else {
                                for (UserMatchingLibraryInfo matchInfo : getMatchingInfos()) {
                                    for (UserLibraryInfo lb : groupInfos.get(((UserLibraryInfo) libraryItem.getData()).getMagazineCode()).getUserLibraryInfos()) {
                                        if (lb.getIssueCode().equals(matchInfo.getIssueCode()))
                                            ++count;
                                    }
                                }
                            }
                            subTitle = "" + count + " " + (count == 1 ? FragmentTabs.instance.getResources().getString(StringIds.re) : FragmentTabs.instance.getResources().getString(StringIds.rf));
                        } else {
                            subTitle = ((UserLibraryInfo) libraryItem.getData()).getName();
                        }
                    } else {
                        subTitle = ((UserLibraryInfo) libraryItem.getData()).getName();
                    }
                } else {
                    subTitle = ((UserLibraryInfo) libraryItem.getData()).getName();
                }
            }
        } else if (mode == ShelfMode.RESTORE){
            // RESTORE never groups, so the subtitle depends only on type: name for magazines and
            // newspapers, instructor for SkillLane, author for everything else.
            if (libraryItem.getType() == LibraryItem.ShelfItemType.MAGAZINE || libraryItem.getType() == LibraryItem.ShelfItemType.NEWSPAPER) {
                subTitle = ((UserLibraryInfo)libraryItem.getData()).getName();
            } else if (libraryItem.getType() == LibraryItem.ShelfItemType.SKILLLANE){
                subTitle = ((UserLibraryInfo)libraryItem.getData()).getInstructor();
            } else {
                subTitle = ((UserLibraryInfo)libraryItem.getData()).getAuthor();
            }
        }

        return subTitle;
    }

    @Override
    public boolean isRemovable(LibraryItem libraryItem, String sortKey) {
        // In RESTORE mode a UserLibraryInfo is removable only when its own remove flag is set.
        // Other data types, and every item in READING mode, count as removable.
        boolean result = true;
        if (mode.equals(ShelfMode.RESTORE)) {
            if (libraryItem.getData() instanceof UserLibraryInfo) {
                result = ((UserLibraryInfo)libraryItem.getData()).isRemove();
            } else {
                result = true;
            }
        }
        else if (mode.equals(ShelfMode.READING)) {
        }
        return result;
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public List<String> getGroupKeys() {
        // Builds a fresh list on each call, so callers may change the result without affecting the
        // fragment.
        List<String> keys = new ArrayList<>();

        if (mode.equals(ShelfMode.RESTORE)) {
            // Deduplicates while keeping first-seen order, for example available keys [A, B, A]
            // yield [A, B].
            for (String key : availableGroupKeys) {
                if (!keys.contains(key))
                keys.add(key);
            }
        }
        else if (mode.equals(ShelfMode.READING)) {
            // READING always returns exactly one key, the default group key, because the list
            // starts empty.
            if (!keys.contains(defaultGroupKey)) {
                keys.add(defaultGroupKey);
            }
        }
        return keys;
    }

    @Override
    public List<String> getExtraTabs() {
        return new ArrayList<>();
    }

    @Override
    public void onItemClick(View view, int position, ItemHolder<LibraryItem> itemHolder) {
        // Clicks only open content in READING mode. In RESTORE mode this handler does nothing.
        LibraryItem.ShelfItemType itemType = itemHolder.getItem().getType();

        if (mode.equals(ShelfMode.READING)) {
            if (itemType == LibraryItem.ShelfItemType.AUDIO) {
                // Audio items take a separate open path. Every other type goes through openItem
                // with the shared download listener.
                openAudioItem(itemHolder, position);
            }
            else {
                openItem(view, itemHolder, position, downloadListener);
            }
        }
    }

    @Override
    public boolean onMenuAction(String action, List<ItemHolder<LibraryItem>> selectedItems) {
        boolean result = true;

        // An empty selection is reported as unhandled, and neither action runs.
        if (selectedItems.size() == 0) return false;

        // The action strings must match those returned by getMenuActions: "Restore" in RESTORE
        // mode, removeAction in READING mode.
        if (action.equals("Restore")) {
            // Append selected items into shelf
            String currentTimestamp = DeviceIdHelper.getTimestamp();
            List<UserLibraryInfo> updatedList = new ArrayList<>();

            for (ItemHolder<LibraryItem> holder : selectedItems) {
                if (holder.getItem().getData() instanceof UserLibraryInfo) {
                    UserLibraryInfo info = (UserLibraryInfo)holder.getItem().getData();
                    String magazineName = info.getMagazineName();
                    String magazineCode = info.getMagazineCode();
                    String issueCode = info.getIssueCode();
                    String itemType = "";
                    String issueTitle = "";
                    // Picks the analytics title and type label per shelf type. Magazines and
                    // newspapers use the entry name and the other types use the magazine name. A
                    // WRITER item matches no branch and is logged with empty title and type.
                    if (holder.getItem().getType() == LibraryItem.ShelfItemType.BOOK) {
                        issueTitle = info.getMagazineName();
                        itemType = "Book";
                    } else if (holder.getItem().getType() == LibraryItem.ShelfItemType.MAGAZINE) {
                        issueTitle = info.getName();
                        itemType = "Magazine";
                    } else if (holder.getItem().getType() == LibraryItem.ShelfItemType.NEWSPAPER) {
                        issueTitle = info.getName();
                        itemType = "Newspaper";
                    } else if (holder.getItem().getType() == LibraryItem.ShelfItemType.AUDIO) {
                        issueTitle = info.getMagazineName();
                        itemType = "Audio";
                    } else if (holder.getItem().getType() == LibraryItem.ShelfItemType.DISNEY) {
                        issueTitle = info.getMagazineName();
                        itemType = "Disney";
                    } else if (holder.getItem().getType() == LibraryItem.ShelfItemType.SKILLLANE) {
                        issueTitle = info.getMagazineName();
                        itemType = "Skilllane";
                    }
                    getAnalytics().logRestore(magazineName, issueTitle, magazineCode, itemType, issueCode);
                    updatedList.add(info);

                    // Each restored row is flagged for upload, has its remove flag cleared and its
                    // recent-read date set to a fixed constant, and is written to the local
                    // database before any sync starts. The sync reads rows back from the database,
                    // so this save must come first.
                    info.setTimestamp(currentTimestamp);
                    info.setMustUpdateToServer(true);
                    info.setRemove(false);
                    info.setRecentReadDate("2010-03-01T00:00:00Z");
                    info.saveToDatabase(getActivity(), ApiFactory.getInstance().getConfig().getDatabaseName());
                }
            }

            // Synchronize data with server.
            if (updatedList.size() > 0) {
                // Update UI
                setLoading(true);
                // Content stays disabled until the sync request fails or succeeds, and both
                // callbacks in syncUnsyncedItems re-enable it.
                setContentEnabled(false);

                AppSession.getInstance().markLibraryChanged();
                // The sync sends every unsynced row in the database, not only this selection, and
                // its boolean result is not used here.
                syncUnsyncedItems();
            }
        }
        else if (action.equals(removeAction)) {
            // The dialog's first callback performs the reset and the second does nothing. The
            // method returns true as soon as the dialog is shown, before the user chooses.
            ConfirmDialogs.show(getActivity(), true,
                    getString(StringIds.nM),
                    getString(StringIds.kZ),
                    getString(StringIds.bh),
                    getString(StringIds.ai),
                    true,
                    true,
                    new ConfirmDialogs.CancelCallback() {
                        @Override
                        public void onClick() {
                            // Reset the selected issues and save them locally.
                            List<UserLibraryInfo> needSyncList = new ArrayList<>();
                            // Each selected row gets its upload flag and completion cleared and
                            // its recent-read date set to the fixed constant, and is saved and
                            // marked with no active format. The reload then applies the
                            // read-or-downloaded test in loadLibraryItems again.
                            for (ItemHolder<LibraryItem> item : selectedItems) {
                                if (item.getItem().getData() instanceof UserLibraryInfo) {
                                    UserLibraryInfo info = (UserLibraryInfo)item.getItem().getData();
                                    needSyncList.add(info);

                                    info.setMustUpdateToServer(false);
                                    info.setRecentReadDate("2010-03-01T00:00:00Z");
                                    info.setComplete(false);
                                    info.setRemove(false);
                                    info.saveToDatabase(getActivity(), ApiFactory.getInstance().getConfig().getDatabaseName());
                                    updateItemState(info, false, ActiveFormat.NONE);

                                    // Audio rows also keep per-user audio data, whose recent-read
                                    // date is reset to the same constant. If findOrCreate returns
                                    // null, that step is skipped.
                                    if (info.getItemType().equals("Audio")) {
                                        ObAudioUserData data = ObAudioUserData.findOrCreate(ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getUserId(),
                                                info.toAudioRetrieveLibraryInfo(),
                                                getActivity());
                                        if (data != null) {
                                            data.setRecentReadDate("2010-03-01T00:00:00Z");
                                            data.save(getActivity());
                                        }
                                    }
                                }
                            }

                            if (needSyncList.size() > 0) {
                                // Remove the stored data of the issues.
                                List removeItems = new ArrayList<>();
                                for (UserLibraryInfo info : needSyncList) {
                                    removeItems.addAll(info.toUsageStorageItem(getActivity()));
                                    setContentEnabled(false);
                                }
                                StorageManager.deleteItems(removeItems, false);

                                setLoading(true);
                                // Content is re-enabled right away, then the library is marked
                                // changed and reloaded in the background job.
                                setContentEnabled(true);
                                AppSession.getInstance().markLibraryChanged();
                                loadLibrary(true);
                            }
                        }
                    },
                    new ConfirmDialogs.ConfirmCallback() {
                        @Override
                        public void onClick() {

                        }
                    });
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public List<String> getMenuActions() {
        // Returns one action per mode, and onMenuAction handles exactly these two strings.
        List<String> result = new ArrayList<>();
        if (mode.equals(ShelfMode.RESTORE)) {
            result.add("Restore");
        } else if (mode.equals(ShelfMode.READING)) {
            result.add(removeAction);
        }
        return result;
    }

    public int getPlaceholderResId(LibraryItem libraryItem) {
        int resId;
        // A null item gets the sw drawable. A UserLibraryInfo of a type without a placeholder, or
        // any other data type, gets -1.
        if (libraryItem == null) {
            resId = DrawableIds.sw;
        } else if (libraryItem.getData() instanceof UserLibraryInfo) {
            UserLibraryInfo info = (UserLibraryInfo) libraryItem.getData();
            if (libraryItem.getType() == LibraryItem.ShelfItemType.AUDIO) {
                // An audio item that is unread and has no downloaded chapters gets gO, and an
                // audio item with either condition met gets gQ. The issue code must parse as an
                // int, or Integer.parseInt throws NumberFormatException.
                if (!info.isReaded() && (AudioChapterHelper.filterDownloaded(ObAudioChapterData.findDownloadedAll(Integer.parseInt(info.getIssueCode()), getActivity()))).size() <= 0) {
                    resId = DrawableIds.gO;
                } else {
                    resId = DrawableIds.gQ;
                }
            } else if (libraryItem.getType() == LibraryItem.ShelfItemType.SKILLLANE) {
                resId = DrawableIds.mt;
            } else {
                resId = -1;
            }
        } else {
            resId = -1;
        }
        return resId;
    }

    @Override
    public void onLoadComplete(SortGroup<ItemHolder<LibraryItem>> sortGroup) {
        // Stores the chosen sort group position under the app key plus "cache" and the current
        // user key. getCacheSize reads it back, so a signed-in user is required here.
        String cacheDir = ApiFactory.getInstance().getAppKey() + "cache";
        LibrarySyncHelper.save(getActivity(), cacheDir, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserKey(), sortGroup.getPosition());

        // Regrouping reuses the in-memory allLibraryInfos without another database read, and
        // clearItemsKeepMatching is used instead of clearItems. RESTORE never groups.
        if (mode == ShelfMode.RESTORE) {
            clearItemsKeepMatching();
            groupedLibraryInfos = new ArrayList<>(allLibraryInfos);
            addGroupItems(groupedLibraryInfos);
            applyFilter(allItems);
        }
        else if (mode == ShelfMode.READING) {
            String sortKey = sortGroup.getSortKey();
            // The same grouping rule as the load job: group under the title sort and stay flat
            // otherwise. Both paths then re-run the filter on allItems.
            if (sortKey.equalsIgnoreCase(SortType.SORT_TITLE.toString())) {
                clearItemsKeepMatching();
                groupedLibraryInfos = IssueListUtils.groupLibraryItems(new ArrayList(allLibraryInfos));
                addGroupItems(groupedLibraryInfos);
                applyFilter(allItems);
            } else {
                clearItemsKeepMatching();
                groupedLibraryInfos = new ArrayList<>(allLibraryInfos);
                addGroupItems(groupedLibraryInfos);
                applyFilter(allItems);
            }
        }
    }

    @Override
    public void onSortChanged(ShelfAction.SortAction sortAction, String lastKey, String groupKey) {}

    @Override
    public boolean canLoadMore() { return false; }

    @Override
    public void onItemAction(int position, ItemHolder<LibraryItem> itemHolder) {
        // Item Navigation handler
        LibraryItem.ShelfItemType itemType = itemHolder.getItem().getType();
        // Assumes the data is a UserLibraryInfo, since the cast is made before any type check.
        UserLibraryInfo info = (UserLibraryInfo)itemHolder.getItem().getData();

        String subPath = "";
        // Stays NONE for unhandled types, so the widget guard below opens nothing for them.
        int type = ContentType.NONE.getIntValue();
        if (itemType == LibraryItem.ShelfItemType.BOOK) {
            type = ContentType.BOOK.getIntValue();
            subPath = getString(StringIds.mh);
        }
        else if (itemType == LibraryItem.ShelfItemType.MAGAZINE) {
            type = ContentType.MAGAZINE.getIntValue();
            subPath = getString(StringIds.rD);
        }
        else if (itemType == LibraryItem.ShelfItemType.NEWSPAPER) {
            type = ContentType.NEWSPAPER.getIntValue();
            subPath = getString(StringIds.rD);
        }
        else if (itemType == LibraryItem.ShelfItemType.WRITER) {
            // WRITER sets a content type but no sub-path, so the empty-path check below keeps it
            // from opening anything.
            type = ContentType.WRITER.getIntValue();
        }
        else if (itemType == LibraryItem.ShelfItemType.DISNEY) {
            type = ContentType.DISNEYBOOK.getIntValue();
            subPath = AppConfigHolder.getInstance().getContext().getResources().getString(StringIds.nZ);
        }
        else if (itemType == LibraryItem.ShelfItemType.SKILLLANE) {
            type = ContentType.SKILLLANE.getIntValue();
            subPath = AppConfigHolder.getInstance().getContext().getResources().getString(StringIds.nE);
        }
        else if (itemType == LibraryItem.ShelfItemType.AUDIO) {
            // Audio builds a link of the form /app/<appCode>/audio/<audioBookID>, opens it through
            // ShopLinkHandler, and returns early, skipping the widget path.
            type = ContentType.AUDIO.getIntValue();
            AudioBookInfo audioBookInfo = new AudioBookInfo();
            audioBookInfo.setLinkUrl("/" + "app" + "/" + AppConfig.appCode + "/" + "audio" + "/" + info.getAudioBookID());
            new ShopLinkHandler(this.getActivity(), this.getSpiceManager()).openItem(audioBookInfo,
                                                    FragmentTabs.instance.getResources().getString(StringIds.dx) + "/" + info.getDisplayTitleReader());
            return ;
        }

        if (type != ContentType.NONE.getIntValue() && !subPath.isEmpty()) {
            WidgetInfo widgetInfo = new WidgetInfo();
            // For example, sub-path S and issue code 123 give urlScheme +
            // "://shop/S/issue?id=123". The entry's mature-content flag is carried over onto the
            // widget.
            String widgetUrl = AppConfig.urlScheme + "://shop/" + subPath + "/issue?id=" + info.getIssueCode();
            widgetInfo.setLinkUrl(widgetUrl);
            widgetInfo.setIsMatureContent(info.isMatureContent());
            new FragmentShopActionHandler(this, this.getSpiceManager(), type).openWidget(widgetInfo, FragmentTabs.instance.getResources().getString(StringIds.dx));
        }
    }

    @Override
    public boolean isSwipeEnabled() { return true; }

    @Override
    public int getDefaultSortIndex() {
        return 0;
    }

    public boolean canDrag(LibraryItem libraryItem) {
        return false;
    }

    public boolean isSkillLaneItem(LibraryItem libraryItem) {
        return libraryItem.getType() == LibraryItem.ShelfItemType.SKILLLANE;
    }

    @Override
    public int getCacheSize() {
        // Reads back the int stored by onLoadComplete under the same directory and user key.
        String cacheDir = ApiFactory.getInstance().getAppKey() + "cache";
        return LibrarySyncHelper.load(getActivity(), cacheDir, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserKey());
    }

    @Override
    protected void loadGroups(List<String> groupKeys) {
        // Group rows are fetched for the requested keys and merged into groupInfos. A key that is
        // already present is overwritten by the new value.
        OrmUserLibraryDatabaseManager dbHelper = OrmUserLibraryDatabaseManager.getInstance(FragmentTabs.instance,  ApiFactory.getInstance().getConfig().getDatabaseName());
        groupInfos.putAll(dbHelper.getGroupUserLibraryInfos(groupKeys, LibrarySyncHelper.isFilterEnabled(getActivity()), true));
        // Rebuilds the child item lists for every group held in groupInfos, including groups from
        // earlier calls, and stores them in groupedItems keyed by group name.
        for (UserLibraryGroupItemInfo group : groupInfos.values()) {
            List<LibraryItem> subKeys = new ArrayList<>();
            for(UserLibraryInfo info : group.getUserLibraryInfos()) {
                subKeys.add(createLibraryItem(info));
            }
            groupedItems.put(group.getGroupName(), subKeys);
        }
    }

    @Override
    public void onRefreshRequested(boolean isPullToRefresh) {
        // Pull-to-refresh passes true and other refreshes pass false. Only a false value marks
        // data as not ready before the reload.
        refreshLibrary(isPullToRefresh);
    }

    public void refreshLibrary(boolean bWithEmpty){
        if (!bWithEmpty) {
            setDataReady(false);
        }
        loadLibrary(bWithEmpty);
    }


    ////////////////////////////////////// Helpers /////////////////////////////////////////////////

    private List<UserLibraryInfo> loadLibraryItems(){
        List<UserLibraryInfo> libraryItems = new ArrayList<>();
        // Each mode reads all rows through the same database manager. The filter flag comes from
        // LibrarySyncHelper, and the first argument is true only in RESTORE mode.
        OrmUserLibraryDatabaseManager dbHelper = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ApiFactory.getInstance().getConfig().getDatabaseName());

        if (mode.equals(ShelfMode.RESTORE)) {
            libraryItems.addAll(dbHelper.getAllUserLibraryInfoItems(true, LibrarySyncHelper.isFilterEnabled(getActivity())));
        }
        else if (mode.equals(ShelfMode.READING)) {
            List<UserLibraryInfo> tempItems = new ArrayList<>();
            tempItems.addAll(dbHelper.getAllUserLibraryInfoItems(false, LibrarySyncHelper.isFilterEnabled(getActivity())));
            // READING keeps a row only if it has been read or is downloaded for the current user.
            // Rows that fail both checks stay out of the reading shelf.
            for (UserLibraryInfo info : tempItems) {
                if (info.isReaded() || LibraryManager.getInstance().isDownloaded(info, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserKey())) {
                    libraryItems.add(info);
                }
            }
        }
        else {
            libraryItems.addAll(dbHelper.getAllUserLibraryInfoItems(false, LibrarySyncHelper.isFilterEnabled(getActivity())));
        }
        return libraryItems;
    }

    private boolean syncUnsyncedItems() {
        // A new dialog is created on each call and stored in the shared loadingDialog field, which
        // both request callbacks dismiss.
        loadingDialog = new LoadingDialog(getActivity());

        List<SyncLibraryRequestIncludeAudioInfo> updateItems = new ArrayList<>();
        String key = "key_userlibrary_was_initsync";
        PreferenceHelper.getPreferences(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserKey()).getString(key, "error_getting_userlibrary");
        // Sends the database's full unsynced list. The copy into a final list lets the anonymous
        // listener update exactly those rows after the response.
        List<UserLibraryInfo> unsyncList = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ApiFactory.getInstance().getConfig().getDatabaseName()).getAllUnsyncUserLibraryInfos();
        final List<UserLibraryInfo> currentList = new ArrayList<>();
        currentList.addAll(unsyncList);

        // With nothing to send, content is re-enabled and no request or dialog is shown. The
        // loading indicator set by the caller is left as it is.
        if (currentList.size() == 0) {
            setContentEnabled(true);
            return false;
        }
        else {
            StringBuilder issueBuilder = new StringBuilder();
            for (UserLibraryInfo info : currentList) {
                issueBuilder.append(info.getIssueCode()).append("\n\t");
                // Each row becomes one request entry carrying its issue code, remove flag,
                // timestamp and item type.
                updateItems.add(new SyncLibraryRequestIncludeAudioInfo(info.getIssueCode(), info.isRemove(), info.getTimeStamp(), info.getItemType()));
            }
            Log.d("MyShelfTab.Sync", issueBuilder.toString());
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getApiClient().getLibraryService().requestSyncLibrary(ApiFactory.getInstance().getAppKey(),
                                                                                                      ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getUserId(),
                                                                                                      updateItems);
            loadingDialog.show(false, ResourceUtils.getString(getActivity(), StringIds.dq));

            getSpiceManager().execute(request, new RequestListener<ValueBooleanCore>(){
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure every sent row is flagged for upload again and saved, so a later
                    // sync sends it again. The cause text is shown as a toast only when it exists.
                    for (UserLibraryInfo info : currentList) {
                        info.setMustUpdateToServer(true);
                        info.saveToDatabase(getActivity(), ApiFactory.getInstance().getConfig().getDatabaseName());
                    }
                    loadingDialog.dismiss();
                    setContentEnabled(true);
                    if (spiceException != null && spiceException.getCause() != null && spiceException.getCause().toString() != null) {
                        ToastHelper.show(getActivity(), spiceException.getCause().toString(), Toast.LENGTH_LONG);
                    }
                    loadLibrary(true);

                    // After the reload, a RESTORE shelf also asks the shop callback to refresh the
                    // shelf, on both failure and success.
                    if (mode == ShelfMode.RESTORE) {
                        ShopStateHolder.getInstance().getCallback().refreshShelf(true, false);
                    }
                }

                @Override
                public void onRequestSuccess(ValueBooleanCore updateUserLibraryResponse) {
                    loadingDialog.dismiss();
                    setContentEnabled(true);

                    // Rows are cleared of the upload flag, and the sync timestamp is stored under
                    // the user's preferences, only when the server returns true. With a false
                    // value the rows keep their flags, but the shelf still reloads.
                    if (updateUserLibraryResponse.getData().getValue()) {
                        for (UserLibraryInfo info : currentList) {
                            info.setMustUpdateToServer(false);
                            info.saveToDatabase(getActivity(), ApiFactory.getInstance().getConfig().getDatabaseName());
                        }
                        PreferenceHelper.getPreferences(getActivity(), ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserKey()).edit().putString(key, DeviceIdHelper.getTimestamp()).apply();
                    }
                    resetDownloadProgress();

                    if (mode == ShelfMode.RESTORE) {
                        ShopStateHolder.getInstance().getCallback().refreshShelf(true, false);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void applyFilter(List<LibraryItem> items) {
        List<LibraryItem> filterItems = new ArrayList<>();
        // RESTORE picks the base list that matches the current filter key, compared ignoring case.
        // A key that matches none of them leaves the empty list, so the shelf shows nothing.
        if (mode == ShelfMode.RESTORE) {
            if (getFilterKey().equalsIgnoreCase(bookFilterKey)) {
                // The chosen list is passed to the base class itself, not a copy.
                filterItems = bookItems;
            }
            else if (getFilterKey().equalsIgnoreCase(magazineFilterKey)) {
                filterItems = magazineItems;
            }
            else if (getFilterKey().equalsIgnoreCase(newspaperFilterKey)) {
                filterItems = newspaperItems;
            }
            else if(getFilterKey().equalsIgnoreCase(audioFilterKey))
            {
                filterItems = audioItems;
            }
            else if(getFilterKey().equalsIgnoreCase(disneyFilterKey))
            {
                filterItems = disneyItems;
            }
            else if(getFilterKey().equalsIgnoreCase(skilllaneFilterKey))
            {
                filterItems = skillLaneItems;
            }
            else if(getFilterKey().equalsIgnoreCase(writerFilterKey))
            {
                filterItems = writerItems;
            }
            else if(getFilterKey().equalsIgnoreCase(allFilterKey))
            {
                filterItems = allItems;
            }
        } else if (mode == ShelfMode.READING) {
            // READING ignores the filter key and always passes every item.
            filterItems = allItems;
        }

        // The loading indicator is switched on only when there is something to show. The base
        // applyFilter is then called either way, including with an empty list.
        if (!filterItems.isEmpty()) {
            setLoading(true);
        }
        super.applyFilter(filterItems);
    }
}
