/*
 * Base of a paid/free, category-filtered list for one content type. onCreateView inflates the
 * layout, wires the paid and free buttons to selectPriceType, builds the FragmentShopActionHandler
 * and runs the four setup hooks. onStart starts the spice manager and calls loadContent every
 * time. Subclasses load through the hooks and the per-type fields, then report back with showItems
 * and hideLoading, which also notifies the optional loading listener. filterWidgets keeps the
 * widgets whose id or link names the content type.
 */
package melnevex.libv3.ui.backissues;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.topseller.WidgetListView;

/**
 * Base of the top-chart and new-release pages of one content type: a paid/free switch, a strip of
 * categories and the list of items. It keeps, for each content type, the widget tag or id being
 * shown, the last result, the lists and the loaded flags; subclasses load them. The switch calls
 * the paid/free hooks, a category in the strip the category hooks, and "All" goes back to the
 * default list of the current price type.
 */
public abstract class WidgetListFragment<T> extends Fragment {

    protected int contentType;
    protected final ShopCallback callback;
    protected final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The same manager under a second name; starting or stopping one also starts or stops the
     * other.
     */
    protected final SpiceManager requestManager = spiceManager;
    protected List<T> items = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;
    protected ListView listView;
    protected EditText searchField;
    protected EditText searchInput;
    protected ProgressBar progressBar;
    protected WidgetListView widgetView;
    protected WidgetListView widgetListView;
    /**
     * sourceTag and sourcePosition are set to the same handler in onCreateView.
     */
    protected ShopActionListener sourceTag;
    protected ShopActionListener sourcePosition;

    /** 0 paid, 1 free. */
    protected int priceType;
    /**
     * Set together with priceType in selectPriceType; the "All" listener passes it to
     * loadForPaidState.
     */
    protected int paidFlag;
    protected int currentTab;
    protected int tabIndex;
    /**
     * Row selected by refreshView; a new category sets it to 0.
     */
    protected int currentPosition;
    /**
     * Cleared by showItems; this class never sets it to true.
     */
    protected boolean loadingMore;
    protected boolean categoriesLoaded;

    /**
     * Tag and widget id shown for each content type, empty until a subclass sets them.
     */
    protected String bookTag = "";
    protected String magazineTag = "";
    protected String newspaperTag = "";
    protected String disneyTag = "";
    protected String novelTag = "";
    protected String bookWidgetId = "";
    protected String magazineWidgetId = "";
    protected String newspaperWidgetId = "";
    protected String disneyWidgetId = "";
    protected String novelWidgetId = "";

    /**
     * Last answer for each content type, kept for subclasses.
     */
    protected WidgetRequestResult bookResult;
    protected WidgetRequestResult magazineResult;
    protected WidgetRequestResult newspaperResult;
    protected WidgetRequestResult disneyResult;
    protected WidgetRequestResult novelResult;

    /**
     * Top-level widgets and sub-widgets for each content type, kept for subclasses; none is filled
     * here.
     */
    protected List<WidgetInfo> bookWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> magazineWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> newspaperWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> disneyWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> novelWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> bookSubWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> magazineSubWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> newspaperSubWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> disneySubWidgets = new ArrayList<WidgetInfo>();
    protected List<WidgetInfo> novelSubWidgets = new ArrayList<WidgetInfo>();

    /**
     * Loaded flags for each type, with separate flags for the paid list; this class only declares
     * them.
     */
    protected boolean booksLoaded;
    protected boolean magazinesLoaded;
    protected boolean newspapersLoaded;
    protected boolean disneyLoaded;
    protected boolean novelsLoaded;
    protected boolean bookPaidLoaded;
    protected boolean magazinePaidLoaded;
    protected boolean newspaperPaidLoaded;
    protected boolean disneyPaidLoaded;
    protected boolean novelPaidLoaded;

    /** "All": the default list of the current price type. */
    protected final View.OnClickListener headerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tells the subclass the price type first, then asks it to load the list for that
            // state; the content type is passed as the tab.
            onPriceTypeChanged(priceType, contentType);
            loadForPaidState(paidFlag, contentType);
        }
    };

    /** "More": the categories of the shop. */
    protected final View.OnClickListener footerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the shop's categories section through the host callback.
            callback.openSection(getString(R.string.oJ), getString(R.string.tab_categories));
        }
    };

    /** A category of the strip: its list, for the current price type. */
    protected final WidgetListView.ItemListener actionListener = new WidgetListView.ItemListener() {
        @Override
        public void onItemClick(WidgetInfo widget, int position) {
            // Both category hooks receive the widget id: onCategorySelected first, then the load.
            onCategorySelected(widget.getId());
            loadByPaidFlag(widget.getId());
        }
    };

    /** A new category starts at the top of the list. */
    protected final WidgetListView.ItemListener secondaryListener = new WidgetListView.ItemListener() {
        @Override
        public void onItemClick(WidgetInfo widget, int position) {
            // Only moves the list to row 0; loading is left to the other listener.
            currentPosition = 0;
            refreshView();
        }
    };

    private ActionCallback loadingListener;
    private View categoryStrip;

    public WidgetListFragment(int contentType, ShopCallback callback) {
        this.contentType = contentType;
        this.callback = callback;
    }

    protected abstract void loadContent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.widget_list_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.widget_list_items);
        searchField = (EditText) rootView.findViewById(R.id.widget_list_search);
        searchInput = searchField;
        progressBar = (ProgressBar) rootView.findViewById(R.id.widget_list_progress);
        categoryStrip = rootView.findViewById(R.id.widget_list_categories);
        rootView.findViewById(R.id.widget_list_paid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is paid; selectPriceType ignores a tap on the type already shown.
                selectPriceType(0);
            }
        });
        rootView.findViewById(R.id.widget_list_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPriceType(1);
            }
        });
        // Built before the setup hooks run, so they can use it.
        sourceTag = new FragmentShopActionHandler(this, spiceManager, contentType);
        sourcePosition = sourceTag;
        setupList();
        setupListView();
        // Both strip hooks receive the category strip view.
        setupWidgetView(categoryStrip);
        bindListView(categoryStrip);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Runs on every start, so each subclass decides whether to reuse the data it already
        // holds.
        loadContent();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes the activity handles itself, without being
        // recreated.
        refreshLayout();
    }

    private void selectPriceType(int type) {
        // Repeat taps are ignored, so the hooks run only on a real change. priceType starts at 0,
        // so a first tap on paid does nothing.
        if (priceType == type) {
            return;
        }
        priceType = type;
        paidFlag = type;
        // The spinner is shown before the hooks run and stays until a subclass calls hideLoading
        // or hideProgress.
        showLoading();
        // Each direction calls its notify hook and then its switch hook, both with the content
        // type.
        if (type == 0) {
            onPaidSelected(contentType);
            switchToPaid(contentType);
        } else {
            onFreeSelected(contentType);
            switchToFree(contentType);
        }
    }

    // Hooks; each page overrides the ones it uses.

    protected void setupList() {
    }

    protected void setupListView() {
    }

    protected void setupWidgetView(View rootView) {
    }

    protected void bindListView(View rootView) {
    }

    protected void loadWidget(String widgetTag) {
    }

    protected void loadWidgetById(String widgetId) {
    }

    protected void onPaidSelected(int contentType) {
    }

    protected void onFreeSelected(int contentType) {
    }

    protected void onPriceTypeChanged(int priceType, int tabType) {
    }

    protected void switchToPaid(int activeTab) {
    }

    protected void switchToFree(int activeTab) {
    }

    protected void loadForPaidState(int paidFlag, int activeTab) {
    }

    protected void loadByPaidFlag(String widgetId) {
    }

    protected void onCategorySelected(String widgetTag) {
    }

    // Helpers

    public void setLoadingListener(ActionCallback loadingListener) {
        // Its onAction runs each time hideLoading is called; passing null turns this off.
        this.loadingListener = loadingListener;
    }

    /**
     * The list now shows these items; a page that was being loaded has arrived.
     */
    protected void showItems(List<T> newItems) {
        // Replaces the list reference and redraws; the adapter is only told that the data changed.
        items = newItems;
        loadingMore = false;
        refreshAdapter();
    }

    protected void updateList(List<T> newItems) {
        showItems(newItems);
    }

    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Back to the top of the list. */
    protected void refreshView() {
        refreshAdapter();
        if (listView != null) {
            // Moves to the row in currentPosition, which is 0 after a new category.
            listView.setSelection(currentPosition);
        }
    }

    /** The current tab is loading another list. */
    protected void refreshCurrentTab() {
        showLoading();
    }

    /** Rebuilds the category strip and the rows, e.g. after a rotation. */
    public void refreshLayout() {
        if (categoryStrip != null) {
            // Before onCreateView the strip is null, and only the adapter is refreshed.
            setupWidgetView(categoryStrip);
            bindListView(categoryStrip);
        }
        refreshAdapter();
    }

    protected void showLoading() {
        // Does nothing before the view exists.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /** Also tells the loading listener that the page has loaded. */
    protected void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingListener != null) {
            loadingListener.onAction();
        }
    }

    protected void hideProgress() {
        hideLoading();
    }

    /**
     * The widgets that belong to the content type: their id or link names the type.
     */
    protected List<WidgetInfo> filterWidgets(List<WidgetInfo> widgets, int contentType) {
        // Always returns a new list; the input list is left unchanged.
        List<WidgetInfo> result = new ArrayList<WidgetInfo>();
        if (widgets == null) {
            // A null input gives an empty list.
            return result;
        }
        String key = typeKey(contentType);
        for (WidgetInfo widget : widgets) {
            // A null id or link counts as empty text, and matching ignores case: for the book
            // type, id "TopBook_Paid" becomes "topbook_paid", which contains "book".
            String id = widget.getId() != null ? widget.getId().toLowerCase() : "";
            String link = widget.getLinkUrl() != null ? widget.getLinkUrl().toLowerCase() : "";
            // A content type with no key keeps every widget.
            if (key == null || id.contains(key) || link.contains(key)) {
                result.add(widget);
            }
        }
        return result;
    }

    protected List<WidgetInfo> filterByContentType(List<WidgetInfo> widgets, int contentType) {
        return filterWidgets(widgets, contentType);
    }

    /**
     * Maps the five listed types to the text searched for in ids and links; any other type gives
     * null.
     */
    private static String typeKey(int contentType) {
        if (contentType == ContentType.BOOK.getIntValue()) {
            return "book";
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            return "magazine";
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            return "newspaper";
        } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
            return "disney";
        } else if (contentType == ContentType.NOVEL.getIntValue()) {
            return "novel";
        }
        return null;
    }
}
