/*
 * A generic shelf fragment that builds its whole screen in code: a header of shelf tabs, a sort
 * button and an action menu, above a pull-to-refresh grid with an empty-state slot and a loading
 * spinner. Subclasses feed data through setItems. Each shelf change, sort choice or reload runs
 * the full list through showItems, which filters with matchesShelf, sorts with the chosen
 * SortGroup and reuses holders of items already shown. Most behaviour comes from overridable hooks
 * with neutral defaults. Shelf, sort, selection and visibility live in fields, so they can be set
 * before the view exists.
 */
package melnevex.lib.ui.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.AnalyticsTracker;
import melnevex.lib.analytic.ScreenTracker;
import melnevex.lib.download.DownloadMode;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.browse.model.ItemHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Base of the library shelves: a header with the shelf tabs, sort and action menu above a
 * pull-to-refresh grid of items. The subclass says what an item looks like and what its actions
 * do; this class keeps the items, the chosen shelf, sort and selection, and shows them.
 */
public abstract class ShelfAction<T> extends Fragment implements Observer {

    public enum DisplayMode {SINGLE, GROUP}

    /**
     * Passed to editShelf. ADD and RENAME come from the name dialog, and DELETE comes straight
     * from the action menu.
     */
    public enum Operation {ADD, DELETE, RENAME}

    /**
     * With SINGLE, selecting a holder clears the others first, except in RESTORE mode. Switching
     * to SINGLE also clears the current selection.
     */
    public enum Scope {SINGLE, MULTIPLE}

    /**
     * RESTORE hides the shelf edit entries in the action menu and lets several items be selected
     * whatever the scope.
     */
    public enum ShelfActionMode {SINGLE, MULTIPLE, RESTORE}

    /**
     * Handed to the onSortChanged hook.
     */
    public enum SortAction {ASCENDING, DESCENDING}

    /**
     * These strings are both the labels shown in the action menu and the values its click handler
     * compares against.
     */
    public static final String ACTION_MOVE = "Move";
    public static final String ACTION_COPY = "Copy";
    public static final String ACTION_DELETE = "Delete";
    public static final String ACTION_NEW_SHELF = "New shelf";
    public static final String ACTION_RENAME_SHELF = "Rename shelf";
    public static final String ACTION_DELETE_SHELF = "Delete shelf";
    /**
     * The constructor adds these to defaultShelves in this order. Only shelves outside that list
     * are offered rename and delete.
     */
    public static final String SHELF_ALL = "All";
    public static final String SHELF_BOOK = "Book";
    public static final String SHELF_MAGAZINE = "Magazine";
    public static final String SHELF_NEWSPAPER = "Newspaper";
    public static final String SHELF_AUDIO = "Audio";
    public static final String SHELF_WRITER = "Writer";
    public static final String SHELF_DISNEY = "Disney";
    public static final String SHELF_SKILLLANE = "SkillLane";

    /**
     * Static, so a value set through one shelf is seen by every instance.
     */
    protected static String allTabName = "";
    protected static String videoTabName = "";
    protected static String shelfTitle = "";
    protected static String shelfTitleAlt = "";
    protected static String shelfSubtitle = "";
    protected static String shelfCaption = "";

    /**
     * Same text as the shelf constants. isAllFilter compares with allFilterKey ignoring case.
     */
    protected final String allFilterKey = SHELF_ALL;
    protected final String bookFilterKey = SHELF_BOOK;
    protected final String magazineFilterKey = SHELF_MAGAZINE;
    protected final String newspaperFilterKey = SHELF_NEWSPAPER;
    protected final String audioFilterKey = SHELF_AUDIO;
    protected final String writerFilterKey = SHELF_WRITER;
    protected final String disneyFilterKey = SHELF_DISNEY;
    protected final String skilllaneFilterKey = SHELF_SKILLLANE;
    protected final String defaultGroupKey = "";
    protected final String removeAction = "Remove";
    /**
     * Filled once in the constructor. getShelfNames returns a copy, so callers cannot change it
     * that way.
     */
    protected final List<String> defaultShelves = new ArrayList<String>();
    /**
     * Rebuilt by setLibraryItems from the records' group names.
     */
    protected final List<String> availableGroupKeys = new ArrayList<String>();

    /**
     * The full unfiltered list. Every new shelf or sort choice refilters from it. setItems stores
     * the caller's list itself.
     */
    protected List<T> allItems = new ArrayList<T>();
    protected List sortedItems = new ArrayList();
    protected List loadedItems = new ArrayList();
    /**
     * Set by setLibraryItems together with the group keys.
     */
    protected List<UserLibraryInfo> allLibraryInfos = new ArrayList<UserLibraryInfo>();
    protected List<UserLibraryInfo> groupedLibraryInfos = new ArrayList<UserLibraryInfo>();
    protected boolean isFirstLoad = true;
    protected boolean isSyncing;
    /**
     * Started by runLoadJob. onDestroy drops it only when loadExecutor is set.
     */
    protected com.arasthel.asyncjob.AsyncJob loadJob;
    /** The executor a subclass gives loadJob; shut down when the fragment is destroyed. */
    protected ExecutorService loadExecutor;

    /**
     * Started in onStart and asked to stop in onStop, so it follows the fragment's start and stop.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The holders on screen, in display order. Adapter positions index into this list.
     */
    private final List<ItemHolder<T>> shownItems = new ArrayList<ItemHolder<T>>();
    /**
     * showItems drops any holder that is no longer shown, so after each refill this is a subset of
     * shownItems.
     */
    private final List<ItemHolder<T>> selectedItems = new ArrayList<ItemHolder<T>>();
    private ShelfAnalytics analytics;
    private String currentShelf = "";
    /**
     * -1 means no choice yet, and getSelectedSortIndex then takes the subclass default.
     */
    private int selectedSortIndex = -1;
    /**
     * Span count of the grid, kept at 1 or more by setColumnCount.
     */
    private int columnCount = 3;
    /**
     * Set by a pull. Cleared by the next showItems, or by setRefreshing(false), which also stops
     * the spinner.
     */
    private boolean refreshing;
    private boolean editMode;
    private boolean checkboxVisible;
    private boolean headerVisible = true;
    private boolean sortVisible = true;
    private boolean menuVisible = true;
    /**
     * Pull-to-refresh is enabled in updateHeader only while this, syncEnabled and isRefreshable
     * all hold.
     */
    private boolean contentEnabled = true;
    private boolean syncEnabled = true;
    /**
     * Used once in onResume, which then calls refreshData.
     */
    private boolean reloadRequired;
    private boolean dataReady;
    private DisplayMode displayMode = DisplayMode.SINGLE;
    private Scope selectionScope = Scope.SINGLE;
    private ShelfActionMode actionMode = ShelfActionMode.SINGLE;
    /**
     * Attached to the grid only in onCreateView, so it has to be set before the view is built.
     */
    private RecyclerView.OnScrollListener scrollPanel;

    private LinearLayout headerView;
    private LinearLayout tabsView;
    private TextView sortButton;
    private TextView menuButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private FrameLayout emptyContainer;
    private ProgressBar loadingView;
    /**
     * Created once with the fragment and set on each new grid.
     */
    private final ShelfAdapter adapter = new ShelfAdapter();

    public ShelfAction() {
        Collections.addAll(defaultShelves, SHELF_ALL, SHELF_BOOK, SHELF_MAGAZINE, SHELF_NEWSPAPER, SHELF_AUDIO, SHELF_WRITER, SHELF_DISNEY, SHELF_SKILLLANE);
    }

    public ShelfAction(Activity activity) {
        this();
    }

    // ----- hooks the shelves override -----

    protected void initialize() {
    }

    protected void loadGroups(List<String> groupKeys) {
    }

    public void loadItems() {
    }

    public void loadData() {
    }

    public void onDataCleared() {
    }

    /**
     * Does nothing until a subclass assigns loadJob.
     */
    public void runLoadJob() {
        if (loadJob != null) {
            loadJob.start();
        }
    }

    /**
     * Default chain: a pull calls onRefreshRequested, which calls refreshData, which calls
     * loadData.
     */
    public void refreshData() {
        loadData();
    }

    public void onRefreshRequested(boolean isPullToRefresh) {
        refreshData();
    }

    public boolean isDownloaded(Object item) {
        return false;
    }

    public boolean isSample(Object item) {
        return false;
    }

    /**
     * The default title is the item's toString, or "null" for a null item.
     */
    public String getTitle(Object item) {
        return String.valueOf(item);
    }

    public String getCoverUrl(Object item) {
        return null;
    }

    public boolean hasGroup(Object item) {
        return false;
    }

    public List getGroupItems(Object item) {
        return new ArrayList();
    }

    public String getExpireText(Object item) {
        return null;
    }

    /**
     * The adapter passes items as Object. These bridge methods cast to T and call the typed hooks.
     */
    public boolean canSelect(Object item) {
        return isSelectable((T) item);
    }

    public String getSubtitle(Object item) {
        return getItemSubtitle((T) item);
    }

    public int getItemIconResId(Object item) {
        return getItemStatusIcon((T) item);
    }

    public boolean canDragItem(Object item) {
        return false;
    }

    public boolean hasSkillLaneBadge(Object item) {
        return isSkilllane((T) item);
    }

    public boolean isSelectable(T item) {
        return true;
    }

    public String getItemSubtitle(T item) {
        return null;
    }

    /**
     * A drawable id, or -1 for none.
     */
    public int getItemStatusIcon(T item) {
        return -1;
    }

    public boolean isItemActionNeeded(T item) {
        return false;
    }

    public boolean isSkilllane(T item) {
        return false;
    }

    /**
     * The default shows every item on every shelf.
     */
    public boolean matchesShelf(T item, String shelf) {
        return true;
    }

    public boolean isRemovable(T item, String sortKey) {
        return false;
    }

    public boolean isSelectionEnabled() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public boolean isRefreshable() {
        return true;
    }

    public boolean hasShelfTabs() {
        return true;
    }

    public boolean canLoadMore() {
        return false;
    }

    /**
     * WRAP_CONTENT is negative, and CellHolder clamps the minimum height at 0, so by default cells
     * size to their content.
     */
    public int getItemHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Counts the filtered items shown, not allItems.
     */
    public int getItemCount() {
        return shownItems.size();
    }

    public int getCacheSize() {
        return 0;
    }

    /**
     * getSelectedSortIndex resets an out-of-range value to 0.
     */
    public int getDefaultSortIndex() {
        return 0;
    }

    /**
     * Defaults to the current shelf, which getScreenName also uses.
     */
    protected String getTabKey() {
        return getCurrentShelf();
    }

    protected String getScreenName() {
        return getTabKey();
    }

    public List<String> getShelfNames() {
        return new ArrayList<String>(defaultShelves);
    }

    public List<String> getUserShelfNames() {
        return new ArrayList<String>();
    }

    /**
     * A copy of the keys collected by setLibraryItems.
     */
    public List<String> getGroupKeys() {
        return new ArrayList<String>(availableGroupKeys);
    }

    public List<String> getExtraTabs() {
        return new ArrayList<String>();
    }

    /**
     * Elements must be SortGroup instances, since the sort picker and showItems cast them.
     */
    public List getSortGroups() {
        return new ArrayList();
    }

    public List<String> getActionOptions() {
        return new ArrayList<String>();
    }

    public List<String> getMenuActions() {
        return new ArrayList<String>();
    }

    /**
     * Return true when the action was handled. Otherwise it goes on to onMenuAction.
     */
    public boolean onActionSelected(String action, List<ItemHolder<T>> items) {
        return false;
    }

    public boolean onMenuAction(String action, List<ItemHolder<T>> items) {
        return false;
    }

    public void onItemClick(View view, int position, ItemHolder<T> item) {
    }

    public void onItemAction(int position, ItemHolder<T> item) {
    }

    public void onItemDownload(int position, ItemHolder holder) {
    }

    public void onItemDelete(ItemHolder holder) {
    }

    public void onSortSelected(SortGroup<ItemHolder<T>> group) {
    }

    public void onLoadComplete(SortGroup<ItemHolder<T>> group) {
    }

    public void onSortChanged(SortAction sortAction, String lastKey, String groupKey) {
    }

    public void editShelf(Operation operation, String oldName, String newName) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Shows checkboxes, so taps on selectable items toggle selection instead of opening them.
     */
    protected void onRestoreModeStarted() {
        setCheckboxVisible(true);
    }

    /**
     * Tried first for the empty state, with the filter key. createContentView is the fallback.
     */
    public View createEmptyView(String sortKey) {
        return null;
    }

    public View createContentView(String key) {
        return null;
    }

    /**
     * Called from onCreateView with scrollPanel. An override can attach the listener elsewhere.
     */
    public void attachScrollListener(RecyclerView view, RecyclerView.OnScrollListener listener) {
        view.addOnScrollListener(listener);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    // ----- lifecycle and view -----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy. update does nothing unless overridden.
        AnalyticsNotifier.getInstance().addObserver(this);
        // Runs after registration, once per onCreate, before any view exists.
        initialize();
    }

    @Override
    public void onDestroy() {
        AnalyticsNotifier.getInstance().deleteObserver(this);
        if (loadExecutor != null) {
            // shutdown refuses new tasks but lets queued ones finish. loadJob is dropped with it,
            // so runLoadJob no longer starts anything.
            loadExecutor.shutdown();
            loadExecutor = null;
            loadJob = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the layout in code: a vertical root with the header row above a content frame
        // that takes the remaining height.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        headerView = new LinearLayout(getActivity());
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        tabsView = new LinearLayout(getActivity());
        tabsView.setOrientation(LinearLayout.HORIZONTAL);
        HorizontalScrollView tabsScroll = new HorizontalScrollView(getActivity());
        tabsScroll.addView(tabsView);
        // Width 0 with weight 1 lets the tab strip take whatever space the two buttons leave.
        headerView.addView(tabsScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sortButton = createHeaderButton("Sort");
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPicker();
            }
        });
        menuButton = createHeaderButton("\u22ee");
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionMenu();
            }
        });
        headerView.addView(sortButton);
        headerView.addView(menuButton);
        root.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(getActivity());
        refreshLayout = new SwipeRefreshLayout(getActivity());
        gridView = new RecyclerView(getActivity());
        layoutManager = new GridLayoutManager(getActivity(), columnCount);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(adapter);
        refreshLayout.addView(gridView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marked so that the next showItems turns the spinner off.
                refreshing = true;
                onRefreshRequested(true);
            }
        });
        content.addView(refreshLayout);
        // Added after the refresh layout, so the frame draws it above the grid. The loading
        // spinner, added last, sits on top and centred.
        emptyContainer = new FrameLayout(getActivity());
        content.addView(emptyContainer);
        loadingView = new ProgressBar(getActivity());
        content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.setVisibility(View.GONE);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Only a listener set before the view is built gets attached.
        if (scrollPanel != null) {
            attachScrollListener(gridView, scrollPanel);
        }
        // Applies header state that was set before the view existed.
        updateHeader();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no shelf chosen yet, the first name is selected, "All" by default.
        if (TextUtils.isEmpty(currentShelf) && !getShelfNames().isEmpty()) {
            currentShelf = getShelfNames().get(0);
        }
        // Loading starts once the activity exists and the shelf is known.
        loadItems();
        loadData();
        onVisibilityChanged(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden true means not visible, so the flag is inverted.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded so an already started manager is not started again.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        updateHeader();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private TextView createHeaderButton(String text) {
        TextView button = new TextView(getActivity());
        // 12 dp of padding, e.g. 24 px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        return button;
    }

    protected void updateHeader() {
        if (headerView == null) {
            return;
        }
        // Each call reapplies every flag and rebuilds the tabs, so the visibility setters only
        // store a flag and call this.
        headerView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        // The sort button needs both its flag and at least one sort group.
        sortButton.setVisibility(sortVisible && !getSortGroups().isEmpty() ? View.VISIBLE : View.GONE);
        menuButton.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        // setSyncEnabled alone checks fewer conditions. Here contentEnabled is weighed too.
        refreshLayout.setEnabled(isRefreshable() && contentEnabled && syncEnabled);
        // Tabs are removed before the hasShelfTabs check, so turning tabs off leaves the strip
        // empty.
        tabsView.removeAllViews();
        if (!hasShelfTabs()) {
            return;
        }
        List<String> names = new ArrayList<String>(getShelfNames());
        names.addAll(getExtraTabs());
        for (final String name : names) {
            TextView tab = createHeaderButton(name);
            // The current shelf's tab is selected and opaque, and the others are half transparent.
            // Two tabs with the same name would both look selected.
            tab.setSelected(name.equals(currentShelf));
            tab.setAlpha(name.equals(currentShelf) ? 1f : 0.5f);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectShelf(name);
                }
            });
            tabsView.addView(tab);
        }
    }

    // ----- shelves, filters and sort -----

    public String getCurrentShelf() {
        return currentShelf;
    }

    public String getFilterKey() {
        return currentShelf;
    }

    /**
     * Matches "All", "all" or "ALL".
     */
    public boolean isAllFilter(String key) {
        return allFilterKey.equalsIgnoreCase(key);
    }

    public boolean isDefaultShelf(String shelf) {
        return defaultShelves.contains(shelf);
    }

    public boolean shelfExists(String shelf) {
        return getShelfNames().contains(shelf);
    }

    public void selectShelf(String shelf) {
        // Selection is cleared first so nothing picked on the old shelf stays selected. Then the
        // tabs redraw and the items refilter.
        currentShelf = shelf;
        clearSelection();
        updateHeader();
        filterItems(allItems);
    }

    public void showShelf(String shelf) {
        selectShelf(shelf);
    }

    /**
     * Selects the shelf named in the link arguments when it exists.
     */
    public void updateArguments(String shelf) {
        // A null or unknown shelf leaves the current one in place.
        if (shelf != null && shelfExists(shelf)) {
            selectShelf(shelf);
        }
    }

    public String getBookShopTitle() {
        return SHELF_BOOK;
    }

    /**
     * A stored -1 takes the default. With 3 groups, a default of 5 is then reset to 0. With no
     * groups it gives 0, which showItems never uses.
     */
    public int getSelectedSortIndex() {
        if (selectedSortIndex < 0) {
            selectedSortIndex = getDefaultSortIndex();
        }
        if (selectedSortIndex >= getSortGroups().size()) {
            selectedSortIndex = 0;
        }
        return selectedSortIndex;
    }

    public int getSortIndex() {
        return getSelectedSortIndex();
    }

    private void showSortPicker() {
        final List groups = getSortGroups();
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            // Each group's name labels one choice, and the current sort is pre-checked.
            names[i] = ((SortGroup) groups.get(i)).getName();
        }
        new AlertDialog.Builder(getActivity()).setSingleChoiceItems(names, getSelectedSortIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The hooks run before the refilter, which then sorts with the newly chosen group.
                selectedSortIndex = which;
                SortGroup<ItemHolder<T>> group = (SortGroup<ItemHolder<T>>) groups.get(which);
                onSortSelected(group);
                onLoadComplete(group);
                filterItems(allItems);
            }
        }).show();
    }

    /**
     * Lets the user pick one of the user shelves; listener gets its index in getUserShelfNames.
     */
    public void showShelfPicker(String action, DialogInterface.OnClickListener listener) {
        List<String> names = getUserShelfNames();
        // The listener's which is an index into getUserShelfNames as it was when the dialog
        // opened.
        new AlertDialog.Builder(getActivity()).setTitle(action).setItems(names.toArray(new String[names.size()]), listener).show();
    }

    /**
     * The item actions, the subclass's menu actions and, where the shelf has user shelves, the
     * shelf edits: a new shelf anywhere, rename and delete on a user shelf.
     */
    private void showActionMenu() {
        final List<String> actions = new ArrayList<String>(getActionOptions());
        actions.addAll(getMenuActions());
        // Shelf edits appear only with shelf tabs and outside RESTORE mode. Rename and delete also
        // need a shelf that is not a default one.
        if (hasShelfTabs() && actionMode != ShelfActionMode.RESTORE) {
            actions.add(ACTION_NEW_SHELF);
            if (!isDefaultShelf(currentShelf)) {
                actions.add(ACTION_RENAME_SHELF);
                actions.add(ACTION_DELETE_SHELF);
            }
        }
        // With no actions no dialog opens.
        if (actions.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setItems(actions.toArray(new String[actions.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String action = actions.get(which);
                // A copy, so later selection changes do not alter the list the hooks receive.
                List<ItemHolder<T>> items = new ArrayList<ItemHolder<T>>(selectedItems);
                if (ACTION_NEW_SHELF.equals(action)) {
                    askShelfName(Operation.ADD, "");
                } else if (ACTION_RENAME_SHELF.equals(action)) {
                    askShelfName(Operation.RENAME, currentShelf);
                } else if (ACTION_DELETE_SHELF.equals(action)) {
                    // Delete passes the current shelf as both the old and the new name.
                    editShelf(Operation.DELETE, currentShelf, currentShelf);
                } else if (!onActionSelected(action, items)) {
                    onMenuAction(action, items);
                }
            }
        }).show();
    }

    private void askShelfName(final Operation operation, final String oldName) {
        final android.widget.EditText input = new android.widget.EditText(getActivity());
        input.setText(oldName);
        new AlertDialog.Builder(getActivity()).setTitle(operation == Operation.ADD ? ACTION_NEW_SHELF : ACTION_RENAME_SHELF).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed and a blank name is ignored. The header
                        // redraws after a change.
                        String name = input.getText().toString().trim();
                        if (!name.isEmpty()) {
                            editShelf(operation, oldName, name);
                            updateHeader();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    // ----- items -----

    public void setItems(List<T> items) {
        // The list is stored, not copied, and filtered for display at once.
        allItems = items;
        filterItems(items);
    }

    /**
     * Keeps the library records and the group keys they have, in first-seen order.
     */
    public void setLibraryItems(List<UserLibraryInfo> infos) {
        // Each group name is kept once, in first-seen order, skipping null. A, B, A, null gives
        // [A, B].
        allLibraryInfos = infos;
        availableGroupKeys.clear();
        for (UserLibraryInfo info : infos) {
            String key = info.getGroupName();
            if (key != null && !availableGroupKeys.contains(key)) {
                availableGroupKeys.add(key);
            }
        }
    }

    public void applyFilter(List<T> items) {
        showItems(items);
    }

    public void filterItems(List<T> items) {
        showItems(items);
    }

    /**
     * Shows the items of the current shelf in the chosen sort order. A holder that still shows
     * the same item keeps its loading and progress state.
     */
    private void showItems(final List<T> items) {
        // Off the main thread it reposts itself to the UI thread. With no activity attached, the
        // update is dropped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showItems(items);
                    }
                });
            }
            return;
        }
        List<ItemHolder<T>> holders = new ArrayList<ItemHolder<T>>();
        // Iterates over a copy of the list given.
        for (T item : new ArrayList<T>(items)) {
            if (!matchesShelf(item, currentShelf)) {
                continue;
            }
            ItemHolder<T> holder = null;
            for (ItemHolder<T> shown : shownItems) {
                // Holders are matched by identity. A reused holder keeps its loading state,
                // progress and status icon.
                if (shown.getItem() == item) {
                    holder = shown;
                }
            }
            holders.add(holder != null ? holder : new ItemHolder<T>(item));
        }
        List groups = getSortGroups();
        if (!groups.isEmpty()) {
            final SortGroup<ItemHolder<T>> group = (SortGroup<ItemHolder<T>>) groups.get(getSelectedSortIndex());
            // group.select names the preferred of two holders, and null means they rank equal.
            // Collections.sort is stable, so equal holders keep their filtered order.
            Collections.sort(holders, new Comparator<ItemHolder<T>>() {
                @Override
                public int compare(ItemHolder<T> first, ItemHolder<T> second) {
                    ItemHolder<T> selected = group.select(first, second);
                    return selected == null ? 0 : (selected == first ? -1 : 1);
                }
            });
        }
        shownItems.clear();
        shownItems.addAll(holders);
        // Selected holders that are no longer shown are dropped.
        selectedItems.retainAll(shownItems);
        adapter.notifyDataSetChanged();
        updateEmptyState();
        // A finished refill ends a pull refresh.
        if (refreshing) {
            setRefreshing(false);
        }
    }

    public void refreshItem(final int position) {
        // Off the main thread it falls back to a full refresh posted to the UI thread. An
        // out-of-range position such as -1 is ignored.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            refreshItems();
        } else if (position >= 0 && position < shownItems.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    public void refreshItems() {
        // With no activity attached nothing is refreshed.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void reloadItems() {
        filterItems(allItems);
    }

    private ItemHolder<T> findHolder(UserLibraryInfo info) {
        for (ItemHolder<T> holder : shownItems) {
            Object item = holder.getItem();
            // A LibraryItem is unwrapped to its data before comparing.
            Object data = item instanceof melnevex.lib.ui.browse.model.LibraryItem ? ((melnevex.lib.ui.browse.model.LibraryItem) item).getData() : item;
            // Matches the same record object, or a record with the same issue code.
            // TextUtils.equals accepts null codes.
            if (data == info || (data instanceof UserLibraryInfo && TextUtils.equals(((UserLibraryInfo) data).getIssueCode(), info.getIssueCode()))) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Both update entry points reduce to updateItem with just the downloading flag.
     */
    public void updateDownloadState(UserLibraryInfo info, boolean downloading, DownloadMode mode) {
        updateItem(info, downloading);
    }

    public void updateItemState(UserLibraryInfo info, boolean downloading, ActiveFormat format) {
        updateItem(info, downloading);
    }

    private void updateItem(UserLibraryInfo info, boolean downloading) {
        ItemHolder<T> holder = findHolder(info);
        if (holder != null) {
            holder.setLoading(downloading);
            // When a download ends, the status icon resets to -1 so the subclass icon shows again,
            // and progress returns to 0.
            if (!downloading) {
                holder.setStatusIcon(-1);
                holder.setProgress(0);
            }
            // indexOf gives the holder's grid position, so only that cell is rebound.
            refreshItem(shownItems.indexOf(holder));
        }
    }

    // ----- empty state -----

    public void updateEmptyState() {
        if (emptyContainer == null) {
            return;
        }
        // An empty filtered list shows the empty view. Otherwise the container is emptied and
        // hidden.
        if (shownItems.isEmpty()) {
            showEmptyState();
        } else {
            emptyContainer.removeAllViews();
            emptyContainer.setVisibility(View.GONE);
        }
    }

    public void showEmptyState() {
        if (emptyContainer == null) {
            return;
        }
        // The subclass empty view for the filter key comes first, then a content view for the
        // current shelf. With neither, the container stays hidden.
        View view = createEmptyView(getFilterKey());
        if (view == null) {
            view = createContentView(currentShelf);
        }
        emptyContainer.removeAllViews();
        if (view != null) {
            emptyContainer.addView(view);
        }
        emptyContainer.setVisibility(view != null ? View.VISIBLE : View.GONE);
    }

    // ----- selection -----

    public void clearSelection() {
        selectedItems.clear();
        // Notifies only once the grid exists.
        if (gridView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public ShelfActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ShelfActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void setSelectionScope(Scope scope) {
        this.selectionScope = scope;
        // Switching to SINGLE drops the whole selection rather than trimming it to one.
        if (scope == Scope.SINGLE) {
            clearSelection();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode clears the selection, and entering it keeps the selection.
        if (!editMode) {
            clearSelection();
        }
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    private void toggleSelection(ItemHolder<T> holder) {
        if (selectedItems.contains(holder)) {
            // Tapping a holder that is already selected deselects it.
            selectedItems.remove(holder);
        } else {
            // In SINGLE scope a new pick replaces the old selection, except in RESTORE mode where
            // it is added.
            if (selectionScope == Scope.SINGLE && actionMode != ShelfActionMode.RESTORE) {
                selectedItems.clear();
            }
            selectedItems.add(holder);
        }
        adapter.notifyDataSetChanged();
    }

    // ----- state of the view -----

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        // Zero or negative counts become 1.
        this.columnCount = columnCount > 0 ? columnCount : 1;
        updateColumns();
    }

    public void updateColumns() {
        // Before the view exists only the field changes, and onCreateView reads it.
        if (layoutManager != null) {
            layoutManager.setSpanCount(columnCount);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(final boolean refreshing) {
        // The field changes at once. The spinner updates later on the UI thread.
        this.refreshing = refreshing;
        if (refreshLayout != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    public void setLoading(final boolean loading) {
        if (loadingView != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setDataLoaded(boolean loaded) {
        // loaded true hides the spinner, and false shows it.
        setLoading(!loaded);
    }

    public void setDataReady(boolean ready) {
        this.dataReady = ready;
    }

    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
        if (refreshLayout != null) {
            // Applies at once without contentEnabled. The next updateHeader weighs all three
            // conditions.
            refreshLayout.setEnabled(enabled && isRefreshable());
        }
    }

    public void setSyncCompleted(boolean completed) {
        // false leaves the spinner as it is.
        if (completed) {
            setRefreshing(false);
        }
    }

    public void setContentEnabled(boolean enabled) {
        this.contentEnabled = enabled;
        if (gridView != null) {
            // Disabled content is dimmed to half, and cell clicks are ignored while contentEnabled
            // is false.
            gridView.setEnabled(enabled);
            gridView.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset before refreshData, so each request reloads once.
        if (reloadRequired) {
            reloadRequired = false;
            refreshData();
        }
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        updateHeader();
    }

    public void setSortVisible(boolean visible) {
        sortVisible = visible;
        updateHeader();
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        updateHeader();
    }

    public void setSearchVisible(boolean visible) {
        updateHeader();
    }

    public void setCheckboxVisible(boolean visible) {
        // Rebinds all cells so the checkboxes appear or hide.
        checkboxVisible = visible;
        if (gridView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setScrollPanel(RecyclerView.OnScrollListener listener) {
        this.scrollPanel = listener;
    }

    /**
     * getSpiceManager and getRequestManager return the same manager.
     */
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public SpiceManager getRequestManager() {
        return spiceManager;
    }

    public ShelfAnalytics getAnalytics() {
        if (analytics == null) {
            // Created on first use with the activity of that moment and reused afterwards.
            analytics = new ShelfAnalytics(getActivity());
        }
        return analytics;
    }

    /**
     * Screen and library events of the shelves.
     */
    public static class ShelfAnalytics {
        private final ScreenTracker tracker;

        ShelfAnalytics(Activity activity) {
            tracker = new ScreenTracker(activity);
        }

        public void sendScreenView(String screenName) {
            tracker.sendScreenView(screenName);
        }

        public void logScreen(String screenName) {
            tracker.logScreen(screenName);
        }

        public void logRestore(String issueName, String magazineName, String magazineCode, String type, String issueCode) {
            // Only the event and the issue code reach the tracker. The other arguments are not
            // sent.
            tracker.logEvent(AnalyticsTracker.ISSUE_RESTORED, issueCode);
        }

        public void trackRemoveFromShelf(String issueName, String magazineName, String magazineCode, String type, String issueCode) {
            tracker.logEvent(AnalyticsTracker.ISSUE_REMOVED, issueCode);
        }
    }

    // ----- grid -----

    private class ShelfAdapter extends RecyclerView.Adapter<CellHolder> {

        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // CellHolder builds each cell's views in code.
            return new CellHolder(parent);
        }

        @Override
        public void onBindViewHolder(final CellHolder cell, int position) {
            final ItemHolder<T> holder = shownItems.get(position);
            T item = holder.getItem();
            cell.title.setText(getTitle(item));
            String subtitle = getSubtitle(item);
            String expire = getExpireText(item);
            // An expiry text wins over the subtitle. With neither, the line is blank.
            cell.subtitle.setText(expire != null ? expire : (subtitle != null ? subtitle : ""));
            // Cleared first so a recycled cell does not keep showing an earlier cover while the
            // new one loads.
            cell.cover.setImageDrawable(null);
            String coverUrl = getCoverUrl(item);
            if (!TextUtils.isEmpty(coverUrl)) {
                Glide.with(cell.cover.getContext()).load(coverUrl).into(cell.cover);
            } else {
                // Loading null still goes through Glide, so any earlier request for this recycled
                // view is replaced.
                Glide.with(cell.cover.getContext()).load((String) null).into(cell.cover);
            }
            // The holder's own icon wins unless it is -1. Only positive resource ids are shown.
            int icon = holder.getStatusIcon() != -1 ? holder.getStatusIcon() : getItemIconResId(item);
            if (icon > 0) {
                cell.status.setImageResource(icon);
                cell.status.setVisibility(View.VISIBLE);
            } else {
                cell.status.setVisibility(View.GONE);
            }
            cell.progress.setVisibility(holder.isLoading() ? View.VISIBLE : View.GONE);
            cell.progress.setProgress(holder.getProgress());
            cell.progress.setSecondaryProgress(holder.getSecondaryProgress());
            // Checkboxes show in checkbox or edit mode and reflect membership in selectedItems.
            cell.check.setVisibility(checkboxVisible || editMode ? View.VISIBLE : View.GONE);
            cell.check.setChecked(selectedItems.contains(holder));
            // Sample items are drawn slightly faded.
            cell.itemView.setAlpha(isSample(item) ? 0.8f : 1f);
            cell.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the bound one may be stale after
                    // changes. -1 means the cell is leaving the grid.
                    int index = cell.getAdapterPosition();
                    if (!contentEnabled || index < 0) {
                        return;
                    }
                    // In checkbox or edit mode a selectable item toggles. Otherwise, or for an
                    // item that cannot be selected, onItemClick runs.
                    if ((checkboxVisible || editMode) && canSelect(holder.getItem())) {
                        toggleSelection(holder);
                    } else {
                        onItemClick(v, index, holder);
                    }
                }
            });
            cell.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unhandled when selection is off or the
                    // item cannot be selected.
                    if (!isSelectionEnabled() || !canSelect(holder.getItem())) {
                        return false;
                    }
                    toggleSelection(holder);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }
    }

    private class CellHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView status;
        final TextView title;
        final TextView subtitle;
        final ProgressBar progress;
        final CheckBox check;

        CellHolder(ViewGroup parent) {
            // The cell is built in code: a cover frame with the status icon and checkbox over it,
            // then progress, title and subtitle.
            super(new LinearLayout(parent.getContext()));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            // the item height is the least height of a cell, in dp; the cover and texts may take more
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 150 dp at density 2.0 gives 300 px. The default WRAP_CONTENT is negative and clamps
            // to 0.
            layout.setMinimumHeight(Math.max(0, Math.round(getItemHeight() * parent.getResources().getDisplayMetrics().density)));
            FrameLayout coverFrame = new FrameLayout(parent.getContext());
            cover = new ImageView(parent.getContext());
            // Keeps the cover's aspect ratio while its width fills the cell.
            cover.setAdjustViewBounds(true);
            coverFrame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            status = new ImageView(parent.getContext());
            // Status icon at the top end. The checkbox goes at the top start.
            coverFrame.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            check = new CheckBox(parent.getContext());
            // Not clickable, so taps pass to the cell, whose handler toggles the selection.
            check.setClickable(false);
            coverFrame.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            layout.addView(coverFrame);
            progress = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // Progress values from the holder are read as percentages of 100.
            progress.setMax(100);
            layout.addView(progress);
            title = new TextView(parent.getContext());
            // Titles wrap to at most two lines, and the subtitle keeps to one.
            title.setMaxLines(2);
            layout.addView(title);
            subtitle = new TextView(parent.getContext());
            subtitle.setMaxLines(1);
            layout.addView(subtitle);
        }
    }
}
