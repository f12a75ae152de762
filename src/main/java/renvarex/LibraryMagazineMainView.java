/*
 * Shows a user's magazine library as a grid, backed by a map of active issues keyed by issue code,
 * a map of removed issues and a map of completed (downloaded) issues, and rebuilds the displayed
 * list from them according to viewMode and isShowingAll. syncData loads issues on the session
 * worker thread, then either stops or runs a LoadTask whose callbacks, onDataUpdated and
 * onDataLoaded, merge further results. onDataLoaded then requests the library from the server; the
 * response is written to the database on a new thread, and reloadFromDatabase rebuilds the maps
 * from it. Grid updates from background work are posted through handler. Removing and restoring
 * set the issue's remove flag and timestamp in the account database, and completed codes are kept
 * in the completed-issue store. In favorites mode only issues whose codes exist as keys in the
 * default shared preferences are shown.
 */
package renvarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppSession;
import melnevex.lib.DeviceIdHelper;
import melnevex.lib.IssueListUtils;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.R;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.DataUpdate;
import melnevex.lib.task.LoadListener;
import melnevex.lib.task.LoadResult;
import melnevex.lib.task.LoadTask;
import melnevex.lib.task.PurchaseResponse;
import melnevex.lib.task.Result;
import melnevex.lib.task.SyncRequest;
import melnevex.lib.task.store.IssueStore;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.listener.ItemClickListener;
import melnevex.lib.ui.download.model.DownloadState;

@Deprecated
public class LibraryMagazineMainView extends LoadingOverlayView implements LoadListener<List<MagazineIssueInfo>>, ItemClickListener {

    /**
     * Static, so it is shared by every instance and outlives this view; set by onItemClick, and
     * showHeadIssues, enterSearch, exitSearch, showRemovedIssues and removeCurrentIssue read it,
     * so an item must have been clicked before those run.
     */
    protected static MagazineIssueInfo selectedInfo;
    /**
     * viewMode values handed to the grid with setIssuesWithMode: MODE_DEFAULT goes with
     * isShowingAll true and shows the latest issue of each head, MODE_HEAD shows one head's
     * issues, and MODE_LIST shows every active issue sorted.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_LIST = 1;
    public static final int MODE_HEAD = 4;
    /**
     * Guards syncData against overlapping runs; set true when a sync starts, and cleared when a
     * noPage sync finishes, in onDataLoaded or in cancelDownload. It is also written from the
     * worker thread.
     */
    public boolean syncing;
    public static ProgressBar progressBar2;
    /**
     * Created anew by each syncData run; reloadFromDatabase and onDataLoaded use it without a null
     * check, while cancelDownload checks for null.
     */
    private CachedMagazineIssueLoader loader;
    private static List<MagazineIssueInfo> cachedIssues = new ArrayList<>();
    private static List<MagazineIssueInfo> cachedIssuesBackup = new ArrayList<>();
    protected LibraryMagazineIssueGridView gridView;

    /**
     * True between enterSearch or showRemovedIssues and exitSearch.
     */
    private boolean isSearching;
    /**
     * Lets enterSearch save scrollPosition only on its first call; exitSearch and resetToDefault
     * clear it once they have scrolled back.
     */
    private boolean scrollSaved;
    private int scrollPosition;
    private SwipeRefreshHelper loadMoreFooter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Issues flagged as removed, keyed by issue code; removeCurrentIssue moves entries here from
     * activeIssues and a restore in delete mode moves them back.
     */
    private Map<String, MagazineIssueInfo> removedIssues = new HashMap<>();
    /**
     * The list the grid shows; most paths replace it with a new list built from activeIssues or
     * removedIssues rather than editing it, and in head mode its first item supplies the head code
     * when it is rebuilt.
     */
    private List<MagazineIssueInfo> displayedIssues = new ArrayList<>();
    /**
     * Keyed by issue code, so when a load returns the same code twice the later entry replaces the
     * earlier one.
     */
    private Map<String, MagazineIssueInfo> activeIssues = new HashMap<>();
    /**
     * Issues marked complete, keyed by code; saveCompletedToPreferences writes their codes to the
     * completed-issue store.
     */
    private Map<String, MagazineIssueInfo> completedIssues = new HashMap<>();
    public int viewMode = MODE_DEFAULT;
    public boolean isShowingAll = true;

    private IssueStore issueStore;
    /**
     * Assigned only in syncData; markCompletedIssues reads it, so refreshIssues and
     * reloadFromDatabase need a sync to have run first.
     */
    private IssueStore completedIssueStore;
    private static final int MODE_REMOVED = 3;
    private final String logTag = "LibraryMagazineMainView ";
    /**
     * Created while the view is constructed, so runnables posted to it run on the constructing
     * thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Null for the constructors that take no SpiceManager, in which case requestLibrary does
     * nothing and no server request is made.
     */
    private SpiceManager requestManager;
    private boolean isOnlyFavorites;

    /**
     * Leaves requestManager null and favorites mode off.
     */
    public LibraryMagazineMainView(Context context, SyncRequest syncRequest) {
        super(context, syncRequest, 0);

        initViews();

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public LibraryMagazineMainView(Context context, SpiceManager requestManager, SyncRequest syncRequest, boolean isOnlyFavorites) {
        super(context, syncRequest, 0);
        Log.d("LYu.instance", "new LibraryMagazineMainView");
        this.requestManager = requestManager;
        this.isOnlyFavorites = isOnlyFavorites;
        // Favorites mode starts with the loading overlay content hidden.
        if (this.isOnlyFavorites) {
            setContentVisible(false);
        }

        initViews();

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    public LibraryMagazineMainView(Context context, SyncRequest syncRequest, boolean isOnlyFavorites) {
        this(context, null, syncRequest, isOnlyFavorites);
    }

    public boolean isSearchingState() {
        return isSearching;
    }

    /**
     * Only active issues count; removed ones do not.
     */
    public boolean hasNoIssues() {
        return activeIssues.isEmpty();
    }

    private List<MagazineIssueInfo> getDisplayedIssues() {
        return displayedIssues;
    }

    public void refresh() {
        refreshIssues();
    }

    public List<MagazineIssueInfo> getIssueList() {
        // A copy in HashMap iteration order, not sorted; use getIssueMap for the live map.
        return new ArrayList<>(activeIssues.values());
    }

    public Map<String, MagazineIssueInfo> getIssueMap() {
        // Returns the live map, so changes made by a caller alter this view's state.
        return activeIssues;
    }

    /**
     * completedIssues and allIssues are kept, so refreshIssues can rebuild the grid afterwards.
     */
    public void clearAll() {
        activeIssues.clear();
        displayedIssues.clear();
        removedIssues.clear();
        gridView.clearIssues();
        gridView.refresh();
    }

    /**
     * Posted through handler by the background thread started in libraryRequestListener, so it
     * runs on the thread that created this view. loader is assigned
     * only in syncData, so a sync must have run first. In favorites mode, removed issues are
     * dropped instead of collected, so removedIssues stays empty.
     */
    public void reloadFromDatabase() {
        removedIssues.clear();
        activeIssues.clear();

        LoadResult<List<MagazineIssueInfo>> result = isOnlyFavorites ? loader.loadFavorites() : loader.load();
        // Replaces allIssues, which refreshIssues later merges from.
        allIssues = result.getData();

        if (isOnlyFavorites) {
            SharedPreferences sharedPref = PreferenceHelper.getDefaultPreferences(getContext());
            for (MagazineIssueInfo magazineIssue : allIssues) {
                // Favorites need both a preference key equal to the issue code and the remove flag
                // unset.
                if (sharedPref.contains(magazineIssue.getMagazineIssueCode()) && !magazineIssue.isRemove()) {
                    activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                }
            }
        } else {
            for (MagazineIssueInfo magazineIssue : allIssues) {
                // Splits the loaded issues by their remove flag, so each code ends up in exactly
                // one of the two maps.
                if (!magazineIssue.isRemove()) {
                    activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                } else {
                    removedIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                }
            }
        }

        // Marks only issues already placed in activeIssues, so removed issues are never marked
        // here.
        markCompletedIssues();
        // Builds the latest-per-head overview list whatever the current viewMode is; viewMode and
        // isShowingAll are left unchanged.
        displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // displayedIssues is read when this runs, not when it was posted.
                gridView.replaceIssues(displayedIssues, false);
            }
        });
    }

    public void refreshGrid() {
        if (gridView != null) {
            gridView.refresh();
        }
    }

    /**
     * Ignores its argument; long clicks are wired in initViews.
     */
    public void setItemLongClickListener(View.OnLongClickListener listener) {
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefresh.setEnabled(enabled);
    }

    public void hideLoading() {
        // Ends the swipe refresh through the helper; called after loading ends.
        loadMoreFooter.finishRefresh(true);
    }

    private void initViews() {

        // Runs right after the superclass constructor, so the layout holding these ids must
        // already be in place or the casts yield null views.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.library_swipe_refresh);
        loadMoreFooter = new SwipeRefreshHelper(getContext(), swipeRefresh, new ContentChangeListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh goes straight to the callback without a null check, so
                // setListener must have been called before the user can pull.
                callback.onComplete();
            }
        });

        gridView = (LibraryMagazineIssueGridView) findViewById(R.id.library_grid);
        gridView.setLayoutMode(0);
        // Taps come back to onItemClick below; a long press is forwarded to the callback's
        // onItemClick and consumed by returning true.
        gridView.setListeners(this, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onItemClick(v);
                }
                return true;
            }
        });
        // Pull to refresh stays off until setRefreshEnabled(true).
        swipeRefresh.setEnabled(false);

        // With both flags false, Universal Image Loader keeps loading images while the list
        // scrolls or flings.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
        gridView.setOnScrollListener(pauseOnScrollListener);
        // activeIssues is still empty during construction, so the grid starts with an empty
        // overview.
        displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);

    }

    public void removeProgressBar() {
        removeView(progressBar2);
    }

    @Override
    public void onItemClick(View view2, View issueView) {
        MagazineIssueItemView itemView = (MagazineIssueItemView) issueView;
        // Saved so exitSearch can scroll back; unlike enterSearch this overwrites the value on
        // every tap.
        scrollPosition = gridView.firstVisibleIndex();
        MagazineIssueInfo issueInfo = itemView.getIssue();
        selectedInfo = issueInfo;

        // In the overview each tile stands for a whole head, so a tap drills into that head's
        // issues.
        if (isShowingAll) {
            // opening one magazine's issues from the overview
            isShowingAll = false;
            viewMode = MODE_HEAD;
            // Needs callback to be set; there is no null check here.
            callback.showTitle(selectedInfo.getMagazineName());

            // Outside search or delete state, shows the active issues of the tapped issue's head
            // in descending order.
            if (!isVisibleState) {
                viewMode = MODE_HEAD;
                displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), selectedInfo.getHeadCode());
                gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                gridView.sortDescending();
                gridView.invalidateData();
            } else {
                // state 2 is find mode, state 3 is delete mode
                if (defaultState == 2) {
                    displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), selectedInfo.getHeadCode());
                    gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                    gridView.sortDescending();
                } else if (defaultState == 3) {
                    // In delete mode the head's removed issues are shown so one can be picked for
                    // restoring.
                    displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(removedIssues.values()), selectedInfo.getHeadCode());
                    gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                    gridView.sortDescending();
                }
            }

        }
        else {
            // Inside a head or the list, a tap outside search state starts downloading that issue.
            if (!isVisibleState) {
                if (viewMode == MODE_HEAD || viewMode == MODE_LIST) {
                    // Cancels the loader's sync, not another issue's download, then starts this
                    // item's download.
                    cancelDownload();
                    itemView.startDownload();
                    // Passes downloadListener so a finished download marks the issue complete and
                    // refreshes the grid.
                    callback.bindDetails(itemView, issueInfo.getIssueName(), 0, downloadListener);
                }
            }
            else {
                // state 2 is find mode, state 3 is delete mode
                if (defaultState == 2) {
                    DeviceIdHelper.getTimestamp();
                    callback.showIssue(selectedInfo);
                } else if (defaultState == 3) {
                    // Restoring only acts if the code is still in removedIssues: the issue gets a
                    // fresh timestamp, is written back to the database as not removed, reported to
                    // the callback and put back into activeIssues.
                    MagazineIssueInfo restoredIssue = removedIssues.remove(issueInfo.getMagazineIssueCode());
                    if (restoredIssue != null) {
                        String timestamp = DeviceIdHelper.getTimestamp();
                        restoredIssue.setTimestamp(timestamp);
                        markRestored(restoredIssue, timestamp);
                        callback.hideIssue(restoredIssue);
                        activeIssues.put(restoredIssue.getMagazineIssueCode(), restoredIssue);
                    }
                    // The tile leaves the delete-mode list even when its code was not found in
                    // removedIssues.
                    displayedIssues.remove(issueInfo);
                    gridView.removeIssue(issueInfo);
                }
            }
        }

    }

    public void showHeadIssues() {

        viewMode = MODE_HEAD;
        isShowingAll = false;

        // Unlike onItemClick, no sort is applied after setting the list.
        displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), selectedInfo.getHeadCode());
        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);

    }

    public void showAllIssues() {
        viewMode = MODE_DEFAULT;
        isShowingAll = true;
        // No sort is applied here, unlike exitSearch, which sorts the overview ascending.
        displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
    }

    public void removeCurrentIssue(String timestamp) {

        // Looks up by selectedInfo's code; when the issue is active it moves to removedIssues and
        // loses its complete mark both in memory and in the store.
        MagazineIssueInfo removed = activeIssues.remove(selectedInfo.getMagazineIssueCode());
        if (removed != null) {
            removedIssues.put(removed.getMagazineIssueCode(), removed);
            removed.setComplete(false);
            completedIssues.remove(removed.getMagazineIssueCode());
            saveCompletedToPreferences();
        }
        // The grid and database are updated even if the issue was not in activeIssues.
        displayedIssues.remove(selectedInfo);
        gridView.removeIssue(selectedInfo);
        // Sets the remove flag and timestamp on selectedInfo itself and saves it to the database.
        markDeleted(selectedInfo, timestamp);
    }

    public void showListView() {
        viewMode = MODE_LIST;
        isShowingAll = false;
        // List mode shows every active issue, not one per head.
        displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
    }

    public void exitSearch() {

        isSearching = false;

        // defaultState is left as it was, so enterSearch's check against state 2 still sees the
        // previous search state.
        isVisibleState = false;

        // The overview is sorted ascending; head and list views are sorted descending.
        if (isShowingAll) {
            displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
            gridView.replaceIssues(displayedIssues, isShowingAll);
            gridView.sortAscending();
        } else {
            // When isShowingAll is false but viewMode is MODE_DEFAULT, neither branch runs and the
            // previous displayedIssues is shown again.
            if (viewMode == MODE_HEAD) {
                displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), selectedInfo.getHeadCode());

            } else if (viewMode == MODE_LIST) {
                displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
            }
            gridView.replaceIssues(displayedIssues, isShowingAll);
            gridView.sortDescending();
        }
        gridView.disableIndicator();
        scrollSaved = false;
        // Returns to the position saved by enterSearch or by the last tap.
        gridView.setSelection(scrollPosition);
    }

    // Enter Search Mode
    public void enterSearch() {
        // Saves the scroll position only once per search session, so repeated calls keep the
        // position from before searching began.
        if (!scrollSaved) {
            scrollSaved = true;
            scrollPosition = gridView.firstVisibleIndex();

        }
        isVisibleState = true;
        isSearching = true;
        // state 2 is find mode
        if (defaultState != 2) {
            defaultState = 2;
            if (!isShowingAll) {
                if (viewMode == MODE_LIST)
                    displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
                else
                    displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), selectedInfo.getHeadCode());

                // Passes false for the show-all flag whatever isShowingAll is.
                gridView.setIssuesWithMode(displayedIssues, false, viewMode);
                gridView.sortDescending();
            } else if (viewMode == MODE_DEFAULT) {
                displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
                gridView.setIssuesWithMode(displayedIssues, false, viewMode);
                gridView.sortAscending();
            }
            gridView.enableIndicatorWithValue(defaultState);
        } else {
            gridView.enableIndicatorAt(false, defaultState);
        }
    }

    /**
     * Unlike enterSearch, this does not save the scroll position.
     */
    public void showRemovedIssues() {
        isVisibleState = true;
        isSearching = true;
        // state 3 is delete mode
        defaultState = 3;

        // Removed issues are shaped like the current view: sorted in list mode, one head in head
        // mode, latest per head in the overview; other combinations keep the previous
        // displayedIssues.
        if (!isShowingAll) {
            if (viewMode == MODE_LIST) {
                displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(removedIssues.values()));
            } else if (viewMode == MODE_HEAD) {
                displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(removedIssues.values()), selectedInfo.getHeadCode());
            }

        } else if (viewMode == MODE_DEFAULT) {
            displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(removedIssues.values()));
        }
        // No sort is applied here, so the grid keeps the order setIssuesWithMode gives it.
        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
        gridView.enableIndicatorWithValue(defaultState);
    }

    public void setListener(MagazineIssueItemCallback callback) {
        // callback is inherited; many paths call it without a null check, so set it before the
        // view is used.
        this.callback = callback;
    }

    private int sortMode = 0;

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    private void reloadRemovedIssues() {
        // Opens the account's database by the name the account loader reports.
        OrmDatabaseManager dManager = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
        // The list returned for these arguments is taken to be the current removed set, replacing
        // the previous map contents.
        List<MagazineIssueInfo> list = dManager.getListFromLib(0, true);
        removedIssues.clear();
        for (MagazineIssueInfo magazineIssueInfo : list) {
            removedIssues.put(magazineIssueInfo.getMagazineIssueCode(), magazineIssueInfo);
            // Takes each removed issue out of activeIssues, undoing merges that put every loaded
            // issue there.
            activeIssues.remove(magazineIssueInfo.getMagazineIssueCode());
        }
    }

    private void markCompletedIssues() {
        // Needs completedIssueStore, which only syncData assigns.
        List<String> completedCodes = completedIssueStore.load().getData();

        for (String code : completedCodes) {
            MagazineIssueInfo issue = activeIssues.get(code);
            // Codes with no active issue are skipped; marks are only ever added here, never
            // cleared.
            if (issue != null) {
                issue.setComplete(true);
                completedIssues.put(code, issue);
            }
        }
    }

    public boolean containsIssue(MagazineIssueInfo info) {
        return activeIssues.containsKey(info.getMagazineIssueCode());
    }

    public boolean containsIssueCode(String issueCode) {
        return activeIssues.containsKey(issueCode);
    }

    public MagazineIssueInfo getIssueByCode(String issueCode) {
        // Returns null for an unknown code.
        return containsIssueCode(issueCode) ? activeIssues.get(issueCode) : null;
    }

    public void refreshIssues() {
        // Runs before the merge below, so it only sees issues already in activeIssues.
        markCompletedIssues();
        if (isOnlyFavorites) {
            SharedPreferences sharedPref = PreferenceHelper.getDefaultPreferences(getContext());
            // Favorites here only need the preference key; unlike reloadFromDatabase the remove
            // flag is not checked.
            for (MagazineIssueInfo magazineIssue : allIssues) {
                if (sharedPref.contains(magazineIssue.getMagazineIssueCode())) {
                    activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                }
            }
        } else {
            // Merges from allIssues, skipping codes in removedIssues; entries already in
            // activeIssues are never dropped.
            for (MagazineIssueInfo magazineIssue : allIssues) {
                if (!removedIssues.containsKey(magazineIssue.getMagazineIssueCode())) {
                    activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                }
            }
        }

        if (isShowingAll) {
            displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
        } else {
            if (viewMode == MODE_HEAD) {
                // Head mode keeps the head of the first displayed issue; with nothing displayed,
                // displayedIssues stays as it was.
                if (displayedIssues.size() > 0) {
                    String headCode = displayedIssues.get(0).getHeadCode();
                    displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), headCode);
                }

            } else {
                displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
            }
        }
        // Updates the grid directly, so this must be called on the view's thread.
        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
    }

    public void syncData(final boolean noPage) {
        // A call made while a sync is running is dropped, not queued.
        if (syncing) {
            return;
        }
        syncing = true;

        // The sync body runs on the session's worker handler, not the caller's thread.
        AppSession.getInstance().getWorkerHandler().post(new Runnable() {

            @Override
            public void run() {
                syncing = true;
                setContentVisible(true);
                setMessage("Sync data, Please wait....", true);
                AccountInfoLoader accountInfoLoader = ApiFactory.getInstance().getAccountInfoLoader();
                // Each sync replaces the loader, so later reloads and cancels act on the newest
                // one.
                loader = accountInfoLoader.createMagazineLoader(getContext());
                // This first load is synchronous; its result also seeds the LoadTask below.
                LoadResult<List<MagazineIssueInfo>> loadResult = loader.load();
                allIssues = loadResult.getData();
                // Both stores must be assigned before markCompletedIssues runs, because it reads
                // completedIssueStore.
                issueStore = accountInfoLoader.getIssueStore(0);
                completedIssueStore = accountInfoLoader.getCompletedIssueStore(0);
                if (isOnlyFavorites) {
                    SharedPreferences sharedPref = PreferenceHelper.getDefaultPreferences(getContext());
                    for (MagazineIssueInfo magazineIssue : allIssues) {
                        if (sharedPref.contains(magazineIssue.getMagazineIssueCode())) {
                            activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                        }
                    }
                } else {
                    // Every loaded issue goes into activeIssues first; reloadRemovedIssues then
                    // takes out the removed ones.
                    for (MagazineIssueInfo magazineIssue : allIssues) {
                        activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                    }
                }

                // Runs while removed issues are still in activeIssues, so a removed issue listed
                // as completed is also added to completedIssues.
                markCompletedIssues();
                reloadRemovedIssues();

                // update UIObject
                if (isShowingAll) {
                    displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
                } else {
                    if (viewMode == MODE_HEAD) {
                        if (displayedIssues.size() > 0) {
                            String headCode = displayedIssues.get(0).getHeadCode();
                            displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), headCode);
                        }

                    } else {
                        displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
                    }
                }
                // The grid may only be touched on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                    }
                });

                // A noPage sync ends here: the overlay hides, loading ends, and an empty library
                // asks the callback to retry.
                if (noPage) {
                    setContentVisible(false);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // activeIssues is read when the runnable runs, and callback must be
                            // set by then.
                            if (activeIssues.size() == 0) {
                                callback.onRetry();
                            }
                        }
                    });
                    // Cleared so the next syncData is accepted.
                    syncing = false;
                } else {
                    // load the remaining data in the background; results arrive via the listener
                    LoadTask<List<MagazineIssueInfo>> loadTask = loader.createTask(loadResult);
                    loadTask.setListener(LibraryMagazineMainView.this);
                    loadTask.execute(getContext());
                    syncing = true;
                }
            }
        });
    }

    private void migrateLegacyRemovals() {
        // The one-time flag lives in preferences scoped to the signed-in account, so each account
        // migrates once.
        SharedPreferences sharedPref = PreferenceHelper.getPreferences(getContext(), ServiceLocator.getInstance().getSessionProvider().getSession().getAccountId());
        boolean isMigrate = sharedPref.getBoolean("KEY_1_TIME_UPGRADE_DATABASE_MIGRATE_REMOVEFILE_TO_DATABASE_MAGAZINE", false);

        if (!isMigrate) {
            // Loads codes from two PurchaseResponse stores, built with 0 and 1.
            PurchaseResponse scriptItem = new PurchaseResponse(0);
            PurchaseResponse bookItem = new PurchaseResponse(1);
            List<String> magazineCodes = scriptItem.load().getData();
            List<String> bookCodes = bookItem.load().getData();
            List<String> allCodes = new ArrayList<>();

            allCodes.addAll(bookCodes);
            allCodes.addAll(magazineCodes);

            OrmDatabaseManager dbManager = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
            List<MagazineIssueInfo> dbMagazines = dbManager.getListsOfMagazineFromLib();

            // Each library issue whose code appears in either list is flagged removed and saved;
            // break stops at the first match, so a code listed twice saves it once.
            for (MagazineIssueInfo itemModel : dbMagazines) {
                for (String code : allCodes) {
                    if (itemModel.getMagazineIssueCode().equals(code)) {
                        itemModel.setRemove(true);
                        dbManager.updateMagLib(itemModel, itemModel.getMagazineType());
                        break;
                    }
                }
            }

            // The flag is written only after the loop ends; apply() stores it in the background.
            SharedPreferences.Editor editor = PreferenceHelper.getPreferences(getContext(), ServiceLocator.getInstance().getSessionProvider().getSession().getAccountId()).edit();
            editor.putBoolean("KEY_1_TIME_UPGRADE_DATABASE_MIGRATE_REMOVEFILE_TO_DATABASE_MAGAZINE", true);
            editor.apply();
        }
    }

    private void requestLibrary() {

        // Without a SpiceManager the server library is never requested.
        if (requestManager != null) {
            Log.i(logTag, "do getUserBookLibrary");
            // Sends the user id as text, the app code and the session's access token.
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest magazineLibrary = ServiceLocator.getInstance().getApiProvider()
                    .getLibraryApi().requestGetMagazineLibrary(String.valueOf(ApiFactory.getInstance().getAccountInfoLoader().getUserId()),
                            AppConfig.APP_CODE, ServiceLocator.getInstance().getSessionProvider().getSession().getApiClient().getAccessToken());
            // The result arrives in libraryRequestListener.
            requestManager.execute(magazineLibrary, libraryRequestListener);
        }
    }

    @Override
    public void onDataLoaded(Result<List<MagazineIssueInfo>> result) {

        // Every completed load triggers a server request, which later ends in reloadFromDatabase.
        requestLibrary();

        // Cleared here so a new syncData can start.
        syncing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                if (callback != null) {
                    if (activeIssues.size() == 0) {
                        callback.onRetry();
                    } else {
                        // Set through setPendingIssueCode; consumed once, and cleared even when
                        // the code is not among the active issues.
                        if (pendingIssueCode != null) {
                            // open the issue requested before loading finished
                            isShowingAll = false;
                            viewMode = MODE_HEAD;
                            MagazineIssueInfo requestedIssue = activeIssues.get(pendingIssueCode);
                            if (requestedIssue != null) {
                                callback.showTitle(requestedIssue.getMagazineName());
                                displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), requestedIssue.getHeadCode());
                                gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                                gridView.sortDescending();
                                gridView.refresh();
                                gridView.invalidateData();
                                // Scrolls to the requested issue's index in the filtered, sorted
                                // list.
                                gridView.smoothScrollToPosition(displayedIssues.indexOf(requestedIssue));
                            }
                            pendingIssueCode = null;
                        }
                    }
                }

                // Called after each completed load.
                loader.release();

                setContentVisible(false);
                if (callback != null) callback.onCancel();
            }
        });
    }

    /**
     * The last full list from the loader; refreshIssues and reloadFromDatabase read it.
     */
    private List<MagazineIssueInfo> allIssues = new ArrayList<>();

    @Override
    public void onDataUpdated(List<MagazineIssueInfo> result, DataUpdate.Type updateType) {
        // An empty update changes nothing.
        if (result.size() == 0) return;

        // Only UpDateResult and Delete updates are merged; other types are ignored.
        if (updateType == DataUpdate.Type.UpDateResult || updateType == DataUpdate.Type.Delete) {

            if (isOnlyFavorites) {
                SharedPreferences sharedPref = PreferenceHelper.getDefaultPreferences(getContext());
                for (MagazineIssueInfo magazineIssue : result) {
                    if (sharedPref.contains(magazineIssue.getMagazineIssueCode())) {
                        activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                    }
                }
            } else {
                // Even for a Delete update issues are put into activeIssues first;
                // reloadRemovedIssues then moves out those the database lists as removed.
                for (MagazineIssueInfo magazineIssue : result) {
                    activeIssues.put(magazineIssue.getMagazineIssueCode(), magazineIssue);
                }
            }

            markCompletedIssues();
            reloadRemovedIssues();

            // The list is built on the calling thread; only the grid update is posted.
            if (isShowingAll) {
                displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                    }
                });
            } else {
                if (viewMode == MODE_HEAD) {
                    // With nothing displayed the head code is the empty string passed to
                    // filterByHeadCode.
                    String headCode = displayedIssues.size() > 0 ? displayedIssues.get(0).getHeadCode() : "";
                    displayedIssues = IssueListUtils.filterByHeadCode(new ArrayList<MagazineIssueInfo>(activeIssues.values()), headCode);
                } else {
                    displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(activeIssues.values()));
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
                        // Head and list views are sorted descending after the update.
                        gridView.sortDescending();
                    }
                });
            }

        }
    }

    public int getViewMode() {
        return viewMode;
    }

    @Override
    public void onDataCleared() {
    }

    public void resetToDefault() {

        isShowingAll = true;
        viewMode = MODE_DEFAULT;
        displayedIssues = IssueListUtils.keepLatestPerHead(new ArrayList<MagazineIssueInfo>(activeIssues.values()));

        gridView.setIssuesWithMode(displayedIssues, isShowingAll, viewMode);
        scrollSaved = false;
        // Returns to the position saved by enterSearch or by the last tap.
        gridView.setSelection(scrollPosition);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops a running sync when the view leaves the window.
        cancelDownload();
        super.onDetachedFromWindow();
    }

    private void markDeleted(MagazineIssueInfo removedIssue, String timestamp) {
        Log.d("LibraryBookMainView.Delete", "DELETE");
        removedIssue.setRemove(true);
        removedIssue.setTimestamp(timestamp);
        // Opens a new database manager for each call; the update is keyed by the issue's magazine
        // type.
        OrmDatabaseManager db = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
        db.updateMagLib(removedIssue, removedIssue.getMagazineType());
    }

    private void markRestored(MagazineIssueInfo restoredIssue, String timestamp) {
        Log.d("LibraryBookMainView.Delete", "RESTORE");
        restoredIssue.setRemove(false);
        restoredIssue.setTimestamp(timestamp);
        // Mirror of markDeleted with the remove flag cleared.
        OrmDatabaseManager db = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
        db.updateMagLib(restoredIssue, restoredIssue.getMagazineType());
    }

    /**
     * Rewrites the completed-issue store so it holds exactly the codes in completedIssues. The
     * list returned by load() is cleared and refilled in place, then save() is called without
     * passing it. This uses a store fetched from the loader, not completedIssueStore, and does nothing
     * when the loader returns no store.
     */
    private void saveCompletedToPreferences() {
        IssueStore cache = ApiFactory.getInstance().getAccountInfoLoader().getCompletedIssueStore(0);
        if (cache != null) {
            List<String> codes = cache.load().getData();
            codes.clear();
            for (MagazineIssueInfo info: completedIssues.values()) codes.add(info.getMagazineIssueCode());
            cache.save();
        }
    }

    public void cancelDownload() {
        // Does nothing before the first sync; the loader reference is kept after cancelling.
        if (loader != null) {
            loader.cancel();
            setContentVisible(false);
            syncing = false;
        }
    }

    @Override
    public void onProgress(double value) {
        // Only the upper bound is clamped: 104.2 shows as "100.0%", 42.5 as "42.5%".
        if (value > 100) value = 100.0;
        showMessage(value + "%");
    }

    public void resetView() {
        isShowingAll = true;
        viewMode = MODE_DEFAULT;
        // Clears only the grid; the issue maps are kept, so showAllIssues or refreshIssues can
        // fill it again.
        gridView.clearIssues();
    }

    @Override
    public boolean checkComplete() {
        // Returns the inherited hasError flag.
        return hasError;
    }


    public void setPendingIssueCode(String pendingIssueCode) {
        // onDataLoaded opens this issue's head once loading finishes.
        this.pendingIssueCode = pendingIssueCode;
    }

    @Override
    public void onProgressUpdate(int current, int total) {
        setProgress(current, total);
    }

    public void clearCompleted(MagazineIssueInfo info) {
        // A null issue is ignored; the issue's own complete flag is left unchanged.
        if (info != null) {
            completedIssues.remove(info.getMagazineIssueCode());
            saveCompletedToPreferences();
        }
    }

    public void removeActiveIssue(MagazineIssueInfo info) {
        // Only the map changes; displayedIssues and the grid are not updated.
        activeIssues.remove(info.getMagazineIssueCode());
    }

    /**
     * Only completion does anything; stop, start and failure are ignored.
     */
    DownloadStyle downloadListener = new DownloadStyle() {

        @Override
        public void onDownloadStopped() {
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadFailed(boolean loadError) {
        }

        @Override
        public void onDownloadCompleted(DownloadState item, ActiveFormat activeFormat) {
            // The cast requires the download item to be a MagazineIssueInfo; the map key comes
            // from getIssueCode.
            MagazineIssueInfo sc = (MagazineIssueInfo) item;
            sc.setComplete(true);
            completedIssues.put(item.getIssueCode(), sc);
            saveCompletedToPreferences();
            // View.post puts the grid refresh on the UI thread.
            post(new Runnable() {

                @Override
                public void run() {
                    refreshGrid();
                }
            });
        }

    };

    RequestListener<GetMagazineLibraryCore> libraryRequestListener = new RequestListener<GetMagazineLibraryCore>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the error is only logged and the library is left as it was.
            Log.i(logTag, " getUserBookLibrary onRequestFailure");
            Log.i(logTag, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(GetMagazineLibraryCore userMagazineLibraryCore) {
            Log.i(logTag, " getUserBookLibrary onRequestSuccess");
            Log.i(logTag, userMagazineLibraryCore.toString());
            onLibraryLoaded(userMagazineLibraryCore);
        }

        public void onLibraryLoaded(final GetMagazineLibraryCore core) {
            // Indexes the server list by code; for a repeated code the later entry wins.
            final List<GetMagazineLibraryInfo> infoList = core.getData().getList();
            final Map<String, GetMagazineLibraryInfo> issueMap = new HashMap<>();

            for (GetMagazineLibraryInfo magazineLibraryInfo : infoList) {
                issueMap.put(magazineLibraryInfo.getCode(), magazineLibraryInfo);
            }

            // Created on the listener's thread and used on the new thread below.
            final OrmDatabaseManager databaseManager = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());

            // Each response starts its own thread at background priority.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // Migration runs before the server update on the same thread, and both finish
                    // before the reload is posted, so the reload sees their database changes.
                    migrateLegacyRemovals();
                    databaseManager.updateMagazinesFromRequestByIssueCode(issueMap, 0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the maps from the database on the handler's thread.
                            reloadFromDatabase();
                        }
                    });
                }
            }).start();

        }
    };

}
