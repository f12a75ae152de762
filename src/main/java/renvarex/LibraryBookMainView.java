/*
 * Shows the user's book library as a grid and keeps four maps of issues in step, all keyed by
 * magazine issue code: library entries, bookmarks, removed entries and finished downloads.
 * syncData runs on a worker handler, loads issues through a library loader, sorts them into those
 * maps using the issue preferences and the local database, then posts the sorted display list to
 * the grid. Unless syncAll is set, it also starts a load task. That task's onResult sends a remote
 * library request, and the reply updates the database on a background thread before
 * reloadFromDatabase rebuilds the maps. Selection mode switches the grid between all issues (state
 * 2) and removed issues (state 3), and restoreView returns it to the normal list; removing or
 * restoring an issue updates both the maps and the database row.
 */
package renvarex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;
import melnevex.lib.task.PurchaseResponse;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.SyncRequest;
import melnevex.lib.task.LoadTask;
import melnevex.lib.task.LoadResult;
import melnevex.lib.task.LoadTaskListener;
import melnevex.lib.task.Result;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.DataChange;
import melnevex.lib.task.BookmarkStore;
import melnevex.lib.task.cache.IssueCodeStore;
import melnevex.lib.R;
import melnevex.lib.DeviceIdHelper;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.AppSession;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.listener.ItemClickListener;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.comparator.IssueComparator;
import melnevex.lib.IssueListUtils;
import melnevex.lib.config.AppConfig;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Displays the book library grid.
 */
@Deprecated
public class LibraryBookMainView extends LoadingOverlayView implements LoadTaskListener<List<MagazineIssueInfo>>, ItemClickListener {
    /**
     * Tag for the log lines written by requestLibrary and the library request listener.
     */
    private final String logTag = "LibraryBookMainView";
    
    /**
     * Bound in setupViews; every display change goes through its replaceIssues, insertIssue,
     * removeIssue or setIssuesWithMode calls.
     */
    protected LibraryMagazineIssueGridView gridView;
    /**
     * Bookmarked issues that are not owned in the library. pruneBookmarks drops any key that also
     * appears in libraryIssues, so after a prune no code sits in both maps.
     */
    private Map<String, MagazineIssueInfo> bookmarkedIssues = new HashMap<String, MagazineIssueInfo>();
    /**
     * Issues flagged removed; showRemovedIssues lists them, and onItemClick in state 3 moves one
     * back into the library.
     */
    private Map<String, MagazineIssueInfo> removedIssues = new HashMap<String, MagazineIssueInfo>();
    /**
     * Issues whose download has finished; saveCompletedIssues writes their codes to the completed
     * store.
     */
    private Map<String, MagazineIssueInfo> completedIssues = new HashMap<String, MagazineIssueInfo>();
    /**
     * Owned issues shown in the normal library list; together with the bookmarks they make up
     * displayedIssues outside selection mode.
     */
    private Map<String, MagazineIssueInfo> libraryIssues = new HashMap<String, MagazineIssueInfo>();

    /**
     * The selected item.
     */
    protected MagazineIssueInfo selectedIssue;
    /**
     * Set by the first showAllIssues call after a restoreView, so repeated calls keep the position
     * saved before selection began.
     */
    protected boolean scrollSaved;
    /**
     * First visible grid index; restoreView scrolls back to it.
     */
    protected int savedScrollPosition;
    /**
     * True while showAllIssues or showRemovedIssues is active; restoreView clears it.
     */
    protected boolean selecting;

    /**
     * The list handed to the grid. Each rebuild assigns a new list, so an index taken from it in
     * onResult refers to the latest build.
     */
    private List<MagazineIssueInfo> displayedIssues = new java.util.ArrayList<MagazineIssueInfo>();

    private static List<MagazineIssueInfo> sharedIssues = new ArrayList<MagazineIssueInfo>();

    /**
     * Key passed to createLibraryLoader in syncData.
     */
    public static final String LIBRARY_KEY = "_Libraries";

    /**
     * Used for every comparator sort of displayedIssues; both constructors set it to MODE_ALL.
     */
    protected IssueComparator issueComparator = new IssueComparator();

    /**
     * Static, so one guard covers every instance. syncData returns at once while it is true, and
     * onResult and release set it back to false.
     */
    public static boolean syncInProgress;
    private int filterMode;
    private int sortMode;

    /**
     * Store of completed issue codes. markCompletedIssues and saveCompletedIssues fetch it when it
     * is null, and syncData fetches it again on each run.
     */
    private IssueCodeStore syncCache;
    /**
     * Offset passed to setIssuesWithMode when a selection list is shown; resetScroll sets it back
     * to zero.
     */
    public int scrollOffset = 0;

    /**
     * Created in syncData. reloadFromDatabase and onResult use it, so they depend on syncData
     * having run first.
     */
    private RemoteMagazineIssueLoader libraryLoader;

    private int pageIndex;

    private int pageSize;

    /**
     * Created on the thread that builds the view. Worker and background threads post grid updates
     * through it so they run on that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Last list returned by the library loader. refreshDisplayedIssues sorts this cached list into
     * the maps again without loading anything.
     */
    private List<MagazineIssueInfo> allIssues = new ArrayList<MagazineIssueInfo>();

    /**
     * Wraps swipeRefresh; its change listener forwards to callback.onComplete.
     */
    private SwipeRefreshHelper swipeRefreshHelper;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Download listener passed to callback.bindDetails when an issue is opened; only onDownloaded
     * does any work.
     */
    protected DownloadStyle issueCallback = new DownloadStyle() {
        @Override
        public void onStart() {
        }

        @Override
        public void onDownloaded(DownloadState downloadState, ActiveFormat activeFormat) {
            // The cast requires that download states reaching this listener are MagazineIssueInfo
            // objects.
            final MagazineIssueInfo issue = (MagazineIssueInfo) downloadState;
            issue.setComplete(true);
            completedIssues.put(downloadState.getIssueCode(), issue);
            // Clears the store's code list, refills it from completedIssues and saves it, all on
            // the download callback.
            saveCompletedIssues();
            // View.post runs the grid refresh on the UI thread, whatever thread delivered the
            // download event.
            post(new Runnable() {
                @Override
                public void run() {
                    notifyGridChanged();
                }
            });
        }

        @Override
        public void onLoading(boolean isPreview) {
        }

        @Override
        public void onPause() {
        }
    };
    /**
     * MODE_ALL is the comparator mode. MODE_LOCAL serves both as the grid layout mode and as the
     * argument to getCompletedStore.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_LOCAL = 1;
    public static final int MODE_DEFAULT = 4;

    /**
     * In local mode the content overlay starts hidden, and every load keeps only issues whose
     * codes are keys in the issue preferences.
     */
    public LibraryBookMainView(Context context, SpiceManager spiceManager, SyncRequest controller, boolean localMode) {
        super(context, controller, 1);
        this.spiceManager = spiceManager;
        this.issueComparator.setMode(MODE_ALL);
        this.isLocalMode = localMode;
        if (isLocalMode) {
            setContentVisible(false);
        }
        // findViewById must already find swipe_refresh_layout and library_grid_view at this point,
        // because setupViews casts and uses both without checks.
        setupViews();
    }

    /**
     * Leaves spiceManager null and isLocalMode false, so requestLibrary does nothing for a view
     * built this way.
     */
    public LibraryBookMainView(Context context, SyncRequest controller) {
        super(context, controller, 1);
        Log.d("LYu.instance","new LibraryBookMainView");
        this.issueComparator.setMode(MODE_ALL);
        setupViews();
    }

    /**
     * Passes a null SpiceManager, so the remote library request is skipped while local mode still
     * applies.
     */
    public LibraryBookMainView(Context context, SyncRequest controller, boolean localMode) {
        this(context, null, controller, localMode);
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean isBookmarkListEmpty() {
        return bookmarkedIssues.isEmpty();
    }

    public boolean isLibraryEmpty() {
        return libraryIssues.isEmpty();
    }

    /**
     * Rebuilds the maps from the cached allIssues; nothing is loaded again.
     */
    public void refresh() {
        refreshDisplayedIssues();
    }


    /**
     * Notify data grid changed.
     */
    public void notifyGridChanged() {
        // Skips the refresh when no grid is bound.
        if (gridView != null) {
            gridView.refresh();
        }
    }

    public void clearGridSelection() {
        if (gridView != null) {
            gridView.invalidateData();
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        // Needs setupViews to have bound swipeRefresh, which is used without a null check.
        swipeRefresh.setEnabled(enabled);
    }

    public void showRefreshing() {
        swipeRefreshHelper.setRefreshing(true);
    }

    /* initializes and binds the views */
    private void setupViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshHelper = new SwipeRefreshHelper(getContext(), swipeRefresh, new ContentChangeListener() {
            @Override
            public void onChange() {
                callback.onComplete();
            }
        });
        // Swipe-to-refresh starts disabled; setSwipeEnabled turns it on.
        swipeRefresh.setEnabled(false);
        gridView = (LibraryMagazineIssueGridView) findViewById(R.id.library_grid_view);
        gridView.setLayoutMode(MODE_LOCAL);
        // Short clicks come back to this view's onItemClick. Long clicks pass the item view to
        // callback.onItemClick and report the event as handled.
        gridView.setListeners(this, new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // item view long clicked
                if (callback != null) {
                    callback.onItemClick(v);
                }
                return true;
            }
        });

        // The maps are still empty during construction, so the grid starts with an empty sorted
        // list.
        displayedIssues = new ArrayList<MagazineIssueInfo>(libraryIssues.values());
        Collections.sort(displayedIssues, issueComparator);

        gridView.replaceIssues(displayedIssues, false);
    }

    /**
     * Empties the library, display and removed data only; bookmarks and the completed set are
     * kept.
     */
    public void clearLibrary() {
        libraryIssues.clear();
        displayedIssues.clear();
        gridView.clearIssues();
        removedIssues.clear();
        gridView.refresh();
    }

    /**
     * The action button hands the item view to callback.bindItem. Any other click outside
     * selection mode opens the issue's details, passing a date text of day, short month name and
     * four-digit year, or null when the issue has no date. In selection mode the click either
     * shows the issue (state 2) or restores a removed one (state 3).
     */
    @Override
    public void onItemClick(View v, View itemView) {
        final MagazineIssueItemView imv = (MagazineIssueItemView) itemView;
        final int viewId = v.getId();
        if (viewId == R.id.issue_action_button) {
            if (callback != null) {
                callback.bindItem(imv);
            }
        } else {
            final MagazineIssueInfo issue = imv.getIssue();
            selectedIssue = issue;
            if (!isVisibleState) {
                Date date = issue.getIssueDate();
                String dateText = date != null ? DateUtils.formatDate(date, "dd MMM yyyy") : null;
                // Cancels any running load task and saves bookmarks before the download starts.
                release();                
                imv.startDownload();
                callback.bindDetails(imv, dateText, 1, issueCallback);
            } else {
                // Saved so restoreView can scroll back to this spot later.
                savedScrollPosition = gridView.firstVisibleIndex();
                // State 2 is the combined list set by showAllIssues; state 3 is the removed list
                // set by showRemovedIssues.
                if (defaultState == 2) {
                    callback.showIssue(issue);
                } else if (defaultState == 3) {
                    // restore issue
                    MagazineIssueInfo rscIssue = removedIssues.remove(issue.getMagazineIssueCode());
                    if (rscIssue != null) {
                        String ts = DeviceIdHelper.newTimestamp();
                        rscIssue.setTimestamp(ts);
                        markIssueRestored(rscIssue, ts);
                        callback.hideIssue(rscIssue);
                        libraryIssues.put(rscIssue.getMagazineIssueCode(), rscIssue);
                    }
                    // The item is taken out of the visible removed list in every case, so it
                    // cannot be clicked a second time.
                    displayedIssues.remove(issue);
                    gridView.removeIssue(issue);
                }
            }
        }
    }


    /**
     * Acts on selectedIssue, which onItemClick must have set. A library entry moves to
     * removedIssues and loses its completed mark. Otherwise a bookmark with the same code is
     * deleted from the bookmark store, and the store is saved right away.
     */
    public void removeSelectedIssue(String timestamp) {
        //mark as remove
        MagazineIssueInfo removed = libraryIssues.remove(selectedIssue.getMagazineIssueCode());
        if (removed != null) {
            removedIssues.put(removed.getMagazineIssueCode(), removed);
            removed.setComplete(false);
            completedIssues.remove(removed.getMagazineIssueCode());
            saveCompletedIssues();
        } else {
            removed = bookmarkedIssues.remove(selectedIssue.getMagazineIssueCode());

            if (removed != null) {
                // bookmark db delete 
                BookmarkStore bkStore = ApiFactory.getInstance().getAccountInfoLoader().getBookmarkStore();
                bkStore.remove(removed);
                bkStore.save();
           }
        }
        // The grid and display list drop the issue whichever map held it.
        displayedIssues.remove(selectedIssue);
        gridView.removeIssue(selectedIssue);

        // Runs even when the code was in neither map, so the selected issue's database row is
        // always flagged removed with this timestamp.
        markIssueRemoved(selectedIssue, timestamp);
    }

    /**
     * Enters selection state 2, showing library and bookmark issues together. Only a call from
     * outside state 2 rebuilds the list; a repeat call only sends enableIndicatorAt(false, 2) to
     * the grid.
     */
    public void showAllIssues() {
        // Saves the scroll only once per selection session, so switching from the removed list
        // keeps the position from before selection began.
        if (!scrollSaved) {
            scrollSaved = true;
            savedScrollPosition = gridView.firstVisibleIndex();
        }
        isVisibleState = true;
        selecting = true;
        if (defaultState != 2) {
            defaultState = 2;
            final List<MagazineIssueInfo> issues = new ArrayList<MagazineIssueInfo>(libraryIssues.values());
            issues.addAll(bookmarkedIssues.values());
            // IssueListUtils.sortIssues builds the list first, then issueComparator sets the final
            // order.
            displayedIssues = IssueListUtils.sortIssues(issues);
            Collections.sort(displayedIssues, issueComparator);
            gridView.setIssuesWithMode(displayedIssues, false, scrollOffset);
            gridView.enableIndicatorWithValue(defaultState);
        } else {
            gridView.enableIndicatorAt(false, defaultState);

        }
    }

    /**
     * Enters selection state 3 with only the removed issues. Unlike showAllIssues, it rebuilds on
     * every call and does not save the scroll position.
     */
    public void showRemovedIssues() {
        isVisibleState = true;
        selecting = true;
        defaultState = 3;
        final List<MagazineIssueInfo> issues = new ArrayList<MagazineIssueInfo>(removedIssues.values());
        displayedIssues = IssueListUtils.sortIssues(issues);
        Collections.sort(displayedIssues, issueComparator);
        gridView.setIssuesWithMode(displayedIssues, false, scrollOffset);
        gridView.enableIndicatorWithValue(defaultState);
    }

    /**
     * Keys are collected first and removed after the loop, because removing from the map while
     * iterating its key set would throw ConcurrentModificationException. For example, library
     * {A,B} with bookmarks {B,C} leaves bookmarks {C}. The bookmark store is saved whether or not
     * anything was dropped.
     */
    private void pruneBookmarks() {
        final Set<String> keys = libraryIssues.keySet();
        final List<String> removeKeys = new ArrayList<String>();
        for (String key : bookmarkedIssues.keySet()) {
            if (keys.contains(key)) {
                removeKeys.add(key);
            }
        }
        for (String key : removeKeys) {
            bookmarkedIssues.remove(key);
        }
        ApiFactory.getInstance().getAccountInfoLoader().getBookmarkStore().save();
    }

    /**
     * Marks each library issue whose code is in the completed store as complete and adds it to
     * completedIssues. Codes with no library entry are skipped, and no issue is unmarked here.
     */
    private void markCompletedIssues() {
        if (syncCache == null) {
            syncCache = ApiFactory.getInstance().getAccountInfoLoader().getCompletedStore(MODE_LOCAL);
        }

        if (syncCache != null) {
            List<String> complete = syncCache.getEntry().getValue();
            for (String code : complete) {
                MagazineIssueInfo issue = libraryIssues.get(code);
                if (issue != null) {
                    issue.setComplete(true);
                    completedIssues.put(code, issue);
                }
            }
        }
    }

    /**
     * Set only by the four-argument constructor; it picks the loader call and the filtering rules
     * in every rebuild.
     */
    private boolean isLocalMode;
    /**
     * Null unless given to the four-argument constructor; requestLibrary needs it.
     */
    private SpiceManager spiceManager;

    /**
     * Called after the remote reply has been written to the database. It clears and rebuilds the
     * library and removed maps from the loader, then posts the sorted list to the grid. It needs
     * libraryLoader from syncData.
     */
    public void reloadFromDatabase() {
        removedIssues.clear();
        libraryIssues.clear();
        // Local mode reads loadLocal; otherwise loadForSync supplies the data.
        LoadResult loadResult = isLocalMode ? libraryLoader.loadLocal() : libraryLoader.loadForSync();
        allIssues = (List) loadResult.getData();

        // In local mode an issue joins the library only when its code is a key in the issue
        // preferences and it is not flagged removed. A code missing from those preferences also
        // loses its bookmark. Removed issues are not added to removedIssues on this path.
        if (isLocalMode) {
            SharedPreferences prefs = PreferenceHelper.getIssuePreferences(getContext());
            for (MagazineIssueInfo issue : allIssues) {
                if (prefs.contains(issue.getMagazineIssueCode()) && !issue.isRemove()) {
                    libraryIssues.put(issue.getMagazineIssueCode(), issue);
                }
                if (!prefs.contains(issue.getMagazineIssueCode())) {
                    bookmarkedIssues.remove(issue.getMagazineIssueCode());
                }
            }
        } else {
            // Outside local mode each issue goes into exactly one of the two maps, chosen by its
            // remove flag.
            for (MagazineIssueInfo issue : allIssues) {
                if (!issue.isRemove())
                    libraryIssues.put(issue.getMagazineIssueCode(), issue);
                else
                    removedIssues.put(issue.getMagazineIssueCode(), issue);
            }
        }

        // libraryIssues was cleared above, so the completion marks are applied again to the new
        // objects.
        markCompletedIssues();

        displayedIssues = new ArrayList<MagazineIssueInfo>(libraryIssues.values());
        displayedIssues.addAll(bookmarkedIssues.values());

        Collections.sort(displayedIssues, issueComparator);
        // The grid update goes through mainHandler, so it runs on that handler's thread whichever
        // thread calls this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                gridView.replaceIssues(displayedIssues, false);
            }
        });
    }

    /**
     * Replaces removedIssues with the list the database returns for getListFromLib(1, true). Each
     * of those codes is also dropped from libraryIssues, so after this runs no issue is in both
     * maps.
     */
    private void loadRemovedFromDb() {
        OrmDatabaseManager db = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
        final List<MagazineIssueInfo> items = db.getListFromLib(1, true);
        removedIssues.clear();
        for (MagazineIssueInfo issue : items) {
            removedIssues.put(issue.getMagazineIssueCode(), issue);
            libraryIssues.remove(issue.getMagazineIssueCode());
        }
    }

    /**
     * Many paths call this callback without a null check (setupViews' refresh listener, detail
     * display, the syncAll retry), so set it before syncing or clicking.
     */
    public void setListener(MagazineIssueItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignores an issue whose code is already in the library or the bookmarks. Outside selection
     * mode the new bookmark goes to the top of both the display list and the grid, and the store
     * is saved. In selection mode it is only recorded in the map and shows up on the next rebuild.
     */
    public void addBookmark(MagazineIssueInfo issue) {
        if (libraryIssues.containsKey(issue.getMagazineIssueCode())) {
            return;
        }
        if (bookmarkedIssues.containsKey(issue.getMagazineIssueCode())) {
            return;
        }
        bookmarkedIssues.put(issue.getMagazineIssueCode(), issue);
        if (!isVisibleState) {
            displayedIssues.add(0, issue);
            gridView.insertIssue(0, issue);
            BookmarkStore bks = ApiFactory.getInstance().getAccountInfoLoader().getBookmarkStore();
            bks.save();
        }
    }

    /**
     * Matches by issue code, not by object identity.
     */
    public boolean containsIssue(MagazineIssueInfo issue) {
        return libraryIssues.containsKey(issue.getMagazineIssueCode());
    }

    public boolean isIssueInLibrary(String code) {
        return libraryIssues.containsKey(code);
    }


    /**
     * Returns null for a code that is not in the library.
     */
    public MagazineIssueInfo getLibraryIssue(String issueCode) {
        return isIssueInLibrary(issueCode)
                ? libraryIssues.get(issueCode)
                : null;
    }

    /**
     * Returns the live map, so any change a caller makes alters this view's library directly.
     */
    public Map<String, MagazineIssueInfo> getLibraryIssues() {
        return libraryIssues;
    }

    /**
     * Loads issues on the worker handler and rebuilds all four maps. With syncAll it reads
     * loadLocal and stops there, asking the callback to retry when the library is empty. Without
     * syncAll the data comes from loadForSync and a load task starts, whose onResult continues
     * with the remote request. With afterRefresh, refresh() is posted once the grid update is
     * queued.
     */
    public void syncData(final boolean syncAll, final boolean afterRefresh) {
        // The flag is set before posting, so a second call made before the worker starts is
        // ignored.
        if (!syncInProgress) {
            syncInProgress = true;
            AppSession.getInstance().getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    syncInProgress = true;
                    setContentVisible(true);
                    setMessage("Sync data, Please wait....", true);
                    // load from remote and database
                    final AccountInfoLoader provider = ApiFactory.getInstance().getAccountInfoLoader();
                    libraryLoader = provider.createLibraryLoader(getContext(),
                            LIBRARY_KEY, "", 0, 0);
                    final LoadResult loadResult = syncAll ? libraryLoader.loadLocal() : libraryLoader.loadForSync();
                    allIssues = (List) loadResult.getData();

                    syncCache = provider.getCompletedStore(MODE_LOCAL);
                    final BookmarkStore bks = ApiFactory.getInstance().getAccountInfoLoader().getBookmarkStore();
                    // Replaces the bookmark map with the one the store returns, so the pruning
                    // below works on the store's bookmarks.
                    bookmarkedIssues = bks.getBookmarks();

                    // Unlike reloadFromDatabase, no remove flags are checked here.
                    // loadRemovedFromDb below takes removed codes back out of libraryIssues
                    // instead.
                    if (isLocalMode) {
                        SharedPreferences prefs = PreferenceHelper.getIssuePreferences(getContext());
                        for (MagazineIssueInfo issue : allIssues) {
                            if (prefs.contains(issue.getMagazineIssueCode())) {
                                libraryIssues.put(issue.getMagazineIssueCode(), issue);
                            }
                            if (!prefs.contains(issue.getMagazineIssueCode())) {
                                bookmarkedIssues.remove(issue.getMagazineIssueCode());
                            }
                        }
                    } else {
                        for (MagazineIssueInfo issue : allIssues) {
                            libraryIssues.put(issue.getMagazineIssueCode(), issue);
                        }
                    }


                    // Pruning runs after the library is filled so bookmarks that duplicate owned
                    // issues are dropped. loadRemovedFromDb runs last so its removals override the
                    // loop above.
                    pruneBookmarks();

                    markCompletedIssues();
                    loadRemovedFromDb();

                    //initial display data
                    displayedIssues = new ArrayList<MagazineIssueInfo>(libraryIssues.values());
                    // Bookmarks are appended after the library issues, and then the comparator
                    // sorts the whole list.
                    displayedIssues.addAll(bookmarkedIssues.values());
                    Collections.sort(displayedIssues, issueComparator);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            gridView.replaceIssues(displayedIssues, false);
                        }
                    });

                    // Only this path starts a load task. Its listener is this view, so onProgress,
                    // onDataChanged and onResult follow from it.
                    if (!syncAll) {
                        LoadTask<List<MagazineIssueInfo>> dataLoader = libraryLoader.createTask(loadResult);
                        dataLoader.setListener(LibraryBookMainView.this);
                        dataLoader.start(getContext());
                        syncInProgress = true;
                    } else {
                        // With syncAll no task runs, so the overlay is hidden here, and an empty
                        // library asks the callback to retry.
                        setContentVisible(false);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRefreshing();
                                if (libraryIssues.size() == 0) {
                                    callback.onRetry();
                                }
                            }
                        });
                        // hasError is the value checkComplete reports.
                        hasError = false;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after the grid update on the same handler, so refresh runs
                            // after replaceIssues.
                            if (afterRefresh) refresh();
                        }
                    });
                }
            });
        }
    }

    /**
     * Sorts the cached allIssues into the maps without clearing them first, so entries already
     * present stay even when they are no longer in allIssues. Unlike the other rebuilds it does
     * not apply issueComparator, and it calls the grid directly, so it belongs on the grid's
     * thread.
     */
    public void refreshDisplayedIssues() {
        SharedPreferences prefs = PreferenceHelper.getIssuePreferences(getContext());
        markCompletedIssues();

        if (isLocalMode) {
            for (MagazineIssueInfo issue : allIssues) {
                if (prefs.contains(issue.getMagazineIssueCode()) && !issue.isRemove()) {
                    libraryIssues.put(issue.getMagazineIssueCode(), issue);
                }
                if (!prefs.contains(issue.getMagazineIssueCode())) {
                    bookmarkedIssues.remove(issue.getMagazineIssueCode());
                }
            }
        } else {
            for (MagazineIssueInfo issue : allIssues) {
                if (!issue.isRemove())
                    libraryIssues.put(issue.getMagazineIssueCode(), issue);
            }
        }

        displayedIssues = new ArrayList<MagazineIssueInfo>(libraryIssues.values());
        displayedIssues.addAll(bookmarkedIssues.values());
        gridView.replaceIssues(displayedIssues, false);
    }

    /**
     * Does its work only while the boolean preference is false. It merges the codes from two
     * PurchaseResponse entries (built with arguments 1 and 0), flags every matching book row in
     * the library database as removed, writes each one back, and then sets the preference so later
     * calls skip all of it.
     */
    private void upgradeDatabase() {
        // check upgrade database
        SharedPreferences prefs = PreferenceHelper.getPreferences(getContext(), ServiceLocator.getInstance().getConfigManager().getConfig().getPreferenceName());
        boolean isFirstMigrate = prefs.getBoolean("KEY_1_TIME_UPGRADE_DATABASE_MIGRATE_REMOVEFILE_TO_DATABASE_BOOK", false);
        if (!isFirstMigrate) {
            PurchaseResponse rscErrorIssues0 = new PurchaseResponse(0);
            PurchaseResponse rscErrorIssues1 = new PurchaseResponse(1);
            List<String> completeCodes0 = rscErrorIssues0.getEntry().getValue();
            List<String> completeCodes1 = rscErrorIssues1.getEntry().getValue();
            List<String> syncRemoveCode = new ArrayList<String>();
            syncRemoveCode.addAll(completeCodes1);
            syncRemoveCode.addAll(completeCodes0);

            OrmDatabaseManager ormManager = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());

            final List<MagazineIssueInfo> SyncList = ormManager.getListsOfBookFromLib();

            // Breaks on the first match, so a code listed in both entries updates its row only
            // once.
            for (MagazineIssueInfo magIssue : SyncList) {
                for (String remCode : syncRemoveCode) {
                    if (magIssue.getMagazineIssueCode().equals(remCode)) {
                        magIssue.setRemove(true);
                        ormManager.updateMagLib(magIssue, magIssue.getMagazineType());
                        break;
                    }
                }
            }

            // The flag is written only after every row has been updated; if the loop throws first,
            // the migration runs again on the next call.
            prefs.edit().putBoolean("KEY_1_TIME_UPGRADE_DATABASE_MIGRATE_REMOVEFILE_TO_DATABASE_BOOK", true).apply();
        }
    }

    /**
     * Does nothing without a SpiceManager. It prepares the session, builds a book library request
     * from the user id, app type and access token, and hands it to the SpiceManager, which reports
     * to libraryRequestListener.
     */
    private void requestLibrary() {

        if (spiceManager != null) {
            Log.i(logTag, "do getUserBookLibrary");
            ApiFactory.getInstance().getSessionManager().prepareSession();
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request
                    = ServiceLocator.getInstance().getApiClients().getBookLibraryApi()
                    .requestGetBookLibrary(String.valueOf(ApiFactory.getInstance().getAccountInfoLoader().getUserId()),
                    AppConfig.APP_TYPE, ServiceLocator.getInstance().getSession().getApiClient().getAccessToken());
            spiceManager.execute(request, libraryRequestListener);
        }
    }

    /**
     * Failures are only logged; a success goes on to onLibraryLoaded.
     */
    RequestListener<GetMagazineLibraryCore>
    libraryRequestListener = new RequestListener<GetMagazineLibraryCore>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.i(logTag, " getUserBookLibrary onRequestFailure");
            Log.i(logTag, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(final GetMagazineLibraryCore resultCore) {
            Log.i(logTag, " getUserBookLibrary onRequestSuccess");
            Log.i(logTag, resultCore.toString());
            onLibraryLoaded(resultCore);
        }

        // Indexes the returned entries by code; when codes repeat, the last entry wins. The
        // one-time migration and the database update run on a new background-priority thread, and
        // reloadFromDatabase is posted back through mainHandler only after the update call
        // returns.
        public void onLibraryLoaded(final GetMagazineLibraryCore resultCore) {
            List<GetMagazineLibraryInfo> list = resultCore.getData().getList();
            final Map<String, GetMagazineLibraryInfo> codeMap = new HashMap<String, GetMagazineLibraryInfo>();
            for (GetMagazineLibraryInfo info : list) {
                codeMap.put(info.getCode(), info);
            }

            final OrmDatabaseManager dbManager = new OrmDatabaseManager(getContext(),
                    ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                    // one-time migration of removed flags
                    upgradeDatabase();


                    // Runs after upgradeDatabase, so the migrated remove flags are already in the
                    // database when the remote entries are applied.
                    dbManager.updateMagazinesFromRequestByIssueCode(codeMap, 1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadFromDatabase();
                        }
                    });
                }
            }).start();
        }
    };


    /**
     * Called when the load task finishes. It sends the remote library request, then on mainHandler
     * shows the refresh spinner and either asks for a retry when the library is empty or, outside
     * selection mode, scrolls to the pending issue. It then resets the loader task, hides the
     * overlay, clears the sync guard and calls callback.onCancel.
     */
    @Override
    public void onResult(Result<List<MagazineIssueInfo>> result) {
        requestLibrary();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showRefreshing();
                if (libraryIssues.size() == 0) {
                    if (callback != null)
                        callback.onRetry();
                } else {
                    if (!isVisibleState) {
                        // Scrolls to the pending issue's place in displayedIssues, for example
                        // position 7 when it is the eighth entry. The code is cleared whether or
                        // not the issue was found, so a later result does not scroll again.
                        if (pendingIssueCode != null) {
                            MagazineIssueInfo rscIssue = libraryIssues.get(pendingIssueCode);
                            if (rscIssue != null) {
                                int index = displayedIssues.indexOf(rscIssue);
                                gridView.smoothScrollToPosition(index);
                            }
                        }
                        pendingIssueCode = null;
                    }
                }
                libraryLoader.resetTask();
                setContentVisible(false);
                // restore state
                syncInProgress = false;
                if (callback != null)
                    callback.onCancel();
            }
        });
    }

    @Override
    public void onStart() {

    }

    /**
     * Applies only update-result and delete changes; other types are ignored. Incoming issues are
     * merged with the same rules syncData uses, then bookmarks, completion marks and the removed
     * set are refreshed, and a sorted list is posted to the grid.
     */
    @Override
    public void onDataChanged(List<MagazineIssueInfo> data, DataChange.Type type) {
        if (type == DataChange.Type.UpDateResult || type == DataChange.Type.Delete) {
            if (isLocalMode) {
                SharedPreferences prefs = PreferenceHelper.getIssuePreferences(getContext());
                for (MagazineIssueInfo issue : data) {
                    if (prefs.contains(issue.getMagazineIssueCode()))
                        libraryIssues.put(issue.getMagazineIssueCode(), issue);
                    if (!prefs.contains(issue.getMagazineIssueCode()))
                        bookmarkedIssues.remove(issue.getMagazineIssueCode());
                }
            } else {
                for (MagazineIssueInfo issue : data) {
                    libraryIssues.put(issue.getMagazineIssueCode(), issue);
                }
            }
            pruneBookmarks();
            markCompletedIssues();
            loadRemovedFromDb();
            displayedIssues = new ArrayList<MagazineIssueInfo>(libraryIssues.values());
            displayedIssues.addAll(bookmarkedIssues.values());
            Collections.sort(displayedIssues, issueComparator);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    gridView.replaceIssues(displayedIssues, false);
                }
            });
        }
    }

    @Override
    public void onProgress(double progress) {
        // The ternary promotes both branches to double, so the text is a double's string form: 130
        // is capped and shows as 100.0, and 42 shows as 42.0.
        showMessage(((progress > 100) ? 100 : progress) + "");
    }

    /**
     * Leaves selection mode. It rebuilds library plus bookmarks in comparator order, tells the
     * grid to exit selection, and scrolls back to the saved position. Clearing scrollSaved lets
     * the next showAllIssues save a fresh position.
     */
    public void restoreView() {
        isVisibleState = false;
        selecting = false;
        displayedIssues = IssueListUtils.sortIssues(new ArrayList<MagazineIssueInfo>(libraryIssues.values()));
        displayedIssues.addAll(bookmarkedIssues.values());
        Collections.sort(displayedIssues, issueComparator);
        gridView.replaceIssues(displayedIssues, false);
        gridView.exitSelectionMode();
        scrollSaved = false;
        gridView.setSelection(savedScrollPosition);
    }

    /**
     * Empties the grid and zeroes the offset; the maps are left untouched.
     */
    public void resetScroll() {
        scrollOffset = 0;
        gridView.clearIssues();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Release cancels the load task and saves bookmarks before the view leaves the window.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Cancels the load task, hides the overlay and clears the sync guard only when a loader
     * exists. The bookmark store is saved whenever the account loader has one. Called on detach
     * and before an issue is opened.
     */
    public void release() {
        if (libraryLoader != null) {
            libraryLoader.cancelTask();
            setContentVisible(false);
            syncInProgress = false;
        }
        if (ApiFactory.getInstance().getAccountInfoLoader().hasBookmarkStore()) {
            ApiFactory.getInstance().getAccountInfoLoader().getBookmarkStore().save();
        }
        hasError = false;
    }

    /**
     * Sets the remove flag and timestamp on the object and writes it to the library database
     * through a new OrmDatabaseManager on each call.
     */
    private void markIssueRemoved(MagazineIssueInfo issue, String ts) {
        issue.setRemove(true);
        issue.setTimestamp(ts);
        OrmDatabaseManager db = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
        db.updateMagLib(issue, issue.getMagazineType());
    }

    /**
     * Same as markIssueRemoved except that the remove flag is cleared.
     */
    private void markIssueRestored(MagazineIssueInfo issue, String ts) {
        issue.setRemove(false);
        issue.setTimestamp(ts);
        OrmDatabaseManager db = new OrmDatabaseManager(getContext(), ApiFactory.getInstance().getAccountInfoLoader().getDatabaseName());
        db.updateMagLib(issue, issue.getMagazineType());
    }

    /**
     * The code list taken from the store entry is cleared and refilled from completedIssues before
     * save is called. For example, with a list of [A,C] and completed issues {A,B}, the list
     * becomes A and B in hash-map order.
     */
    private void saveCompletedIssues() {
        if (syncCache == null) {
            syncCache = ApiFactory.getInstance().getAccountInfoLoader().getCompletedStore(MODE_LOCAL);
        }

        if (syncCache != null) {
            List<String> complete = syncCache.getEntry().getValue();
            complete.clear();
            for (MagazineIssueInfo issue : completedIssues.values()) {
                complete.add(issue.getMagazineIssueCode());
            }
            syncCache.save();
        }
    }

    @Override
    public boolean checkComplete() {
        // Returns hasError, which release and the syncAll path in syncData reset to false.
        return hasError;
    }

    public void setPendingIssueCode(String pendingIssueCode) {
        // Read once by onResult, which clears it after trying to scroll to that issue.
        this.pendingIssueCode = pendingIssueCode;
    }

    @Override
    public void onProgress(int progress, int total) {
        // Forwards the task's progress count and total to the overlay's setProgress.
        setProgress(progress, total);
    }

    /**
     * Ignores null. Drops the code from completedIssues and rewrites the store, but leaves the
     * issue's own complete flag as it is.
     */
    public void removeCompleted(MagazineIssueInfo reference) {
        if (reference != null) {
            completedIssues.remove(reference.getMagazineIssueCode());
            saveCompletedIssues();
        }
    }

    /**
     * Drops only the map entry; the display list, grid and database row stay as they are until the
     * next rebuild.
     */
    public void removeFromLibrary(MagazineIssueInfo issue) {
        libraryIssues.remove(issue.getMagazineIssueCode());
    }

}
