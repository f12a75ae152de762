/*
 * Runs the search screen: a keyword from the input box and a category from the spinner start a
 * shop search request, and the matching entries from the user's local library are then merged with
 * the shop hits into one list. `search` clears the shared `shopResults` and fills it through
 * `handleShopResult`. `showResults` then builds the combined list on a background thread and
 * places either a `ContentListFragment` or an `EmptyStateFragment` in the result container. Each
 * non-empty search is also kept as a recent-search JSON array in `SharedPreferences`, which feeds
 * the input's suggestions. Sample audio plays through a shared `MediaPlayer` that pauses and
 * resumes the `MusicService`. Both request managers are started in `onStart` and stopped in
 * `onStop`, so requests are only issued while the fragment is started.
 */
package melnevex.libv3.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.arasthel.asyncjob.AsyncJob;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audiobook.BookDetail;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.audiobook.WidgetRequestFactory;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.v3.audio.AudioChapterHelper;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.R;
import melnevex.libv3.callback.BookActionCallback;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.action.listener.ContentActionListener;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.ui.item.source.CachedItem;
import melnevex.libv3.ui.search2.SearchSuggestionAdapter;
import melnevex.libv3.ui.content.cell.ContentCell;
import melnevex.libv3.ui.content.cell.LibraryCell;
import melnevex.libv3.ui.content.cell.SearchShopCell;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.ContentNavigator;
import melnevex.libv3.utilities.ShopLinkHandler;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Search screen fragment; its result list, section flags, sample playback state and loading dialog
 * are all instance fields shared by the callbacks below.
 */
public class SearchFragment2 extends AnalyticsFragment {

    /**
     * A single dialog shared by searching, library loading and sample loading; it is created once
     * in `initLoadingDialog`, and any of those paths may dismiss it.
     */
    private LoadingDialog loadingDialog;

    private Spinner categorySpinner;
    private TextView resultCountView;

    /**
     * The child fragment currently shown in the result container; the clear button removes it.
     */
    private Fragment currentFragment;
    private AutoCompleteTextView searchInput;
    /**
     * Details of the last loaded sample; `onSelected` reuses it without a request when the
     * selected book has the same audio id.
     */
    private BookDetail sampleData;
    /**
     * The book whose sample was last selected; `stopPlayback` clears its active-sample flag.
     */
    private AudioBookInfo currentBook;

    /**
     * Used by the open handlers of `bookListener` to open items and widget links.
     */
    private ShopLinkHandler libraryHelper;
    /**
     * Starts as BOOK and is overwritten by the spinner listener; it is sent with the shop request,
     * the library query and the open callbacks.
     */
    private ContentType contentType = ContentType.BOOK;
    /**
     * The last non-empty keyword given to `search`; `showResults` and `EmptyStateFragment` read
     * it.
     */
    private String query = "";

    private String TAG = "SearchFragment";
    /**
     * Shop hits of the current search, converted to cells; cleared at the start of every search
     * and appended to in `handleShopResult`.
     */
    private List<ContentCell> shopResults = new ArrayList<>();
    /**
     * Record whether the last built list got a Library header and a shop header, so
     * `updateResultCount` can leave those header cells out of the count.
     */
    private boolean hasLibraryResults = false, hasShopResults = false;
    /**
     * Carries the shop search, add-to-library and sample detail requests, and is handed to
     * `ContentNavigator`, `ShopLinkHandler` and `PurchaseOptionsLauncher`.
     */
    private SpiceManager audioDownloadRequests = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Used only for chapter playback through `AudioChapterHelper`; the cancel listener also
     * cancels its pending requests.
     */
    private SpiceRequestManager sampleRequests = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Builds the sample detail request in `loadSample`.
     */
    private WidgetRequestFactory audioPlaybackMusicPlayer = ServiceLocator.getInstance().getServices().getWidgetFactory();
    /**
     * Holds -1 until an action handler sets a code; every `ContentNavigator` built afterwards
     * receives the most recent value.
     */
    private int actionType = -1;

    public final static String KEY_URL_LINK = "key_urllink";
    public final static String KEY_URL_TYPE_LINK = "key_url_type_link";
    public static final String KEY_AUDIO = "key_audio";
    public static final String KEY_INTENT_PUT_EXTRA_OBAUDIOBOOKINFO = "key_intent_put_extra_obaudiobookinfo";

    /**
     * Preference file and keys: the recent searches are stored as a JSON array string, along with
     * a flag set each time one is saved.
     */
    final String PREFERENCES_NAME = "SamplePreferences";
    final String RECENT_SEARCH_KEY = "TextSearchRecent";
    final String REMEMBER_SEARCH_KEY = "RememberTextSearch";
    protected View rootView;
    /**
     * Text of the last performed search; `saveRecentSearch` stores this value, not the `query`
     * field.
     */
    private String searchText = "";
    public SharedPreferences preferences;

    public SearchFragment2() {

    }

    @Override
    public void onStart() {
        // The managers must be started before any request is executed; the callbacks below all run
        // after this point.
        audioDownloadRequests.start(getActivity());
        sampleRequests.start(getActivity());
        getTracker().trackScreen("Screen - Search");
        super.onStart();
    }


    @Override
    public void onStop() {
        // The sample is stopped before the managers shut down, so a playing sample does not
        // outlive the screen.
        stopPlayback();
        sampleRequests.close();
        audioDownloadRequests.shouldStop();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment's view is recreated the same views,
        // listeners and text are returned instead of being built again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.r, container, false);
            // The empty listener makes the root clickable, so touches on empty areas are consumed
            // here rather than reaching views underneath.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            initViews();
        }
        return rootView;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String getScreenName() {
        return "search";
    }

    private void initViews() {
        // On phones the activity is locked to portrait while this screen sets it up; tablets keep
        // their orientation.
        if (!AppConfig.IS_TABLET) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        categorySpinner = (Spinner) rootView.findViewById(R.id.wE);

        // The clear button, the back button and the search icon all share `searchClickListener`,
        // which dispatches on the view id.
        Button clearBtn = (Button) rootView.findViewById(R.id.dA);
        clearBtn.setOnClickListener(searchClickListener);

        Button backBtn = (Button) rootView.findViewById(R.id.dz);
        backBtn.setOnClickListener(searchClickListener);


        resultCountView = (TextView) rootView.findViewById(R.id.zX);

        final ImageView searchIcon = (ImageView) rootView.findViewById(R.id.kv);
        searchIcon.setOnClickListener(searchClickListener);

        preferences = getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.gy);
        searchInput.setCursorVisible(true);
        // Only a key-down Enter runs the search and is consumed; any other key, and the key-up of
        // Enter, returns false so the text field handles it normally.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            performSearch();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // The keyboard's search action records the text, refreshes the suggestions and then clicks
        // the icon, which reaches `performSearch` through `searchClickListener`.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = searchInput.getText().toString();
                    setupSuggestions(searchInput);
                    searchIcon.performClick();
                    return true;
                }
                return false;
            }
        });
        // Fills the suggestions from the stored recent searches as soon as the view is built.
        setupSuggestions(searchInput);

        initCategorySpinner();
        initLoadingDialog();

    }

    /**
     * Fills the category spinner and maps the selected label to a content type.
     */
    private void initCategorySpinner() {
        final ArrayList<String> items = new ArrayList<String>();

        Resources res = getResources();
        final String labelFeatured = res.getString(R.string.H);
        final String labelFeaturedMagazine = res.getString(R.string.dz);
        final String labelFeaturedAudio = res.getString(R.string.y);
        final String labelNovel = res.getString(R.string.bq);
        final String labelFirst = res.getString(R.string.r);
        final String labelVideo = res.getString(R.string.jv);


        // The first label is always present; the other labels appear only when the matching tab
        // flag is set, so list positions change between configurations.
        items.add(labelFirst);
        if (FragmentTabs.hasBookTab)
            items.add(labelFeatured);

        if (FragmentTabs.hasMagazineTab)
            items.add(labelFeaturedMagazine);

        if (FragmentTabs.hasAudioTab)
            items.add(labelFeaturedAudio);

        if (FragmentTabs.hasDisneyBookTab)
            items.add(labelNovel);

        if (FragmentTabs.hasSkillLaneTab)
            items.add(labelVideo);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.v,
                items);
        adapter.setDropDownViewResource(R.layout.eS);

        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is chosen by comparing label text rather than by position, because
                // positions shift with the tab flags. For example, with only the audio tab enabled
                // the items are [first, audio], and position 1 maps to AUDIO. If two labels have
                // the same text, the earliest matching branch wins.
                String item = items.get(position);
                if (TextUtils.equals(item, labelFirst)) {
                    contentType = ContentType.NONE;
                } else if (TextUtils.equals(item, labelFeatured)) {
                    contentType = ContentType.BOOK;
                } else if (TextUtils.equals(item, labelFeaturedMagazine)) {
                    contentType = ContentType.MAGAZINE;
                } else if (TextUtils.equals(item, labelFeaturedAudio)) {
                    contentType = ContentType.AUDIO;
                } else if (TextUtils.equals(item, labelNovel)) {
                    contentType = ContentType.DISNEYBOOK;
                } else if (TextUtils.equals(item, labelVideo)) {
                    contentType = ContentType.SKILLLANE;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initLoadingDialog() {
        // Creates the dialog only when none exists yet, so a second `initViews` does not replace a
        // dialog that may be showing.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity());
    }

    /**
     * Runs a search on the current input and records it among the recent searches.
     */
    public void performSearch() {
        // `search` runs before the emptiness check, so empty input still gets the error shown
        // there; only non-empty text is saved to the recent searches.
        search(searchInput.getText().toString());
        searchText = searchInput.getText().toString();
        if (TextUtils.isEmpty(searchText))
            return;
        saveRecentSearch();
        setupSuggestions(searchInput);
    }

    private void loadSearchResults(final String keyword, final AsyncJob.AsyncResultAction<List<ContentCell>> callback) {
        // When no one is logged in there is no user library to read, so the shop cells are handed
        // back as they are, with no section headers.
        if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
            callback.onResult(shopResults);
            return;
        }

        loadingDialog.show(false, getString(R.string.dq));
        new AsyncJob.AsyncJobBuilder<List<ContentCell>>()
                .doInBackground(new AsyncJob.AsyncAction<List<ContentCell>>() {

                    @Override
                    public List<ContentCell> doAsync() {
                        return load();
                    }

                    // Builds the list in this order: a "Library" header, the library cells, a shop
                    // header, then the shop cells. Each section is added only if it has entries.
                    // For example, 3 library matches and 5 shop hits give 10 cells.
                    private List<ContentCell> load() {
                        List<ContentCell> list = new ArrayList<>();
                        List<ContentCell> libraries = new ArrayList<>();
                        OrmUserLibraryDatabaseManager databaseManager = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getSession().getAccount().getUserId());
                        // Matches the user's local library by keyword, the selected content type
                        // and the current filter setting; the database manager is opened for the
                        // logged-in user's id.
                        final List<UserLibraryInfo> userLibraryInfoList = new ArrayList<>(databaseManager.searchLibraryInfoByName(keyword, contentType, LibrarySyncHelper.isFilterEnabled(getActivity())));
                        if (!org.springframework.util.CollectionUtils.isEmpty(userLibraryInfoList)) {
                            // Inserted at index 0 so the header precedes the library cells that
                            // follow it.
                            libraries.add(0, SearchShopCell.ofTitle("Library"));

                            for (final UserLibraryInfo libraryInfo : databaseManager.searchLibraryInfoByName(keyword, contentType, LibrarySyncHelper.isFilterEnabled(getActivity())))
                                libraries.add(new LibraryCell(libraryInfo));

                            list.addAll(libraries);
                            hasLibraryResults = true;
                        } else {
                            hasLibraryResults = false;
                        }

                        // Reads `shopResults` from the background thread; the list was filled
                        // earlier on the main thread by `handleShopResult`.
                        if (!org.springframework.util.CollectionUtils.isEmpty(shopResults)) {
                            list.add(SearchShopCell.ofTitle(getResources().getString(R.string.hb)));
                            list.addAll(shopResults);
                            hasShopResults = true;
                        } else {
                            hasShopResults = false;
                        }
                        return list;
                    }

                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<List<ContentCell>>() {
                    @Override
                    public void onResult(List<ContentCell> result) {
                        // AsyncJob runs this on the UI thread, where the dialog can be dismissed
                        // and the caller can change fragments.
                        loadingDialog.dismiss();
                        callback.onResult(result);
                    }

                })
                .create()
                .start();
    }

    /**
     * Starts one search: it validates the keyword, resets the shop hits and requests the shop
     * results, after which `showResults` always runs, whether the request succeeds, fails or never
     * goes out because the device is offline.
     */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            searchInput.setError("Please enter keyword");
            return;
        }

        searchInput.setError(null);
        this.query = query;
        // Cleared before the request so hits from an earlier keyword never appear in this result
        // list.
        shopResults.clear();

        // When offline, no shop request is made, and only local library matches can appear.
        if (!AppConfig.isOnline(getActivity())) {
            showResults();
            return;
        }

        loadingDialog.show(false, getString(R.string.dq));

        // Requests the first page of up to 50 shop hits for the selected type, filter setting,
        // keyword and app language, using the profile's token.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = AlacarteClientService.INSTANCE.getShopApi().requestGetSearchShopInfoByType(contentType, LibrarySyncHelper.isFilterEnabled(getActivity()), this.query, 0, 50, AppConfig.LANGUAGE, ServiceLocator.getInstance().getSession().getAccount().getProfile().getToken());
        audioDownloadRequests.execute(spiceRequest, new RequestListener<SearchShopResult>() {
            @Override
            public void onRequestSuccess(SearchShopResult result) {
                handleShopResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure the list is still built, with library matches only, so the screen
                // does not stay on a spinner.
                loadingDialog.dismiss();
                showResults();
            }
        });

    }

    /**
     * Converts each shop widget to a cell and then shows the merged list.
     */
    private void handleShopResult(SearchShopResult result) {
        loadingDialog.dismiss();
        // A null result or an empty widget list leaves `shopResults` empty, so the shop section is
        // left out.
        if (result != null && !org.springframework.util.CollectionUtils.isEmpty(result.getData().getWidgets())) {
            for (SearchShopWidgetInfo info : result.getData().getWidgets()) {
                shopResults.add(info.toFeatureItemInfo());
            }
        }
        showResults();
    }

    /**
     * Shows a result count with the section headers removed. For example, 10 cells containing both
     * headers display 8. `onBookIndex` also calls this method, so its index goes through the same
     * subtraction.
     */
    private void updateResultCount(int count) {
        // section titles are not counted as results
        if (hasLibraryResults)
            count = count - 1;
        if (hasShopResults)
            count = count - 1;

        resultCountView.setText(count + " " + getResources().getString(R.string.gs));
        resultCountView.setVisibility(View.VISIBLE);
    }

    private void clearResultCount() {
        resultCountView.setText("");
        resultCountView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the merged list, then shows either the empty state or a `ContentListFragment` that
     * reports actions to `itemListener`.
     */
    private void showResults() {
        loadSearchResults(query, new AsyncJob.AsyncResultAction<List<ContentCell>>() {
            @Override
            public void onResult(List<ContentCell> result) {
                // An empty list has no header cells either, so the empty state is shown and the
                // count is cleared.
                if (org.springframework.util.CollectionUtils.isEmpty(result)) {
                    showEmptyState();
                } else {
                    updateResultCount(result.size());

                    loadingDialog.dismiss();
                    // The new list fragment replaces whatever the container held, including an
                    // earlier empty state.
                    currentFragment = ContentListFragment.newInstance(result, contentType, query, itemListener);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.hm, currentFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Hides the count and puts `EmptyStateFragment` into the result container.
     */
    private void showEmptyState() {
        clearResultCount();

        loadingDialog.dismiss();
        // Passes this fragment directly; if the system recreates the child, its no-argument
        // constructor runs and it finds this fragment through `getParentFragment`.
        currentFragment = new EmptyStateFragment(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.hm, currentFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Receives actions from the result list; a link or a book is forwarded to the shop callback
     * with "Search" as the title.
     */
    private BookActionCallback itemListener = new BookActionCallback() {
        @Override
        public void onBookIndex(int index) {
            updateResultCount(index);
        }

        @Override
        public void onBookSelected(BookInfo item) {
            // Selecting a shop book closes the whole activity.
            getActivity().finish();
        }

        @Override
        public void onBookCode(String linkUrl) {
            // The link is passed in the `query` parameter of `openContent`.
            openContent(linkUrl, "Search");
        }

        @Override
        public void onBookWithResult(String title, AudioBookInfo obj) {
            openContentWithBook(title, "Search", obj);
        }
    };

    /**
     * An AnalyticEvent of type SEARCH runs a search on the current input; other events and other
     * objects are ignored.
     */
    @Override
    public void update(Observable observable, Object event) {
        if (event instanceof AnalyticEvent) {
            AnalyticEvent ae = (AnalyticEvent) event;
            int type = ae.getType();
            if (type == AnalyticEvent.SEARCH) {
                performSearch();
            }
        }
    }

    /**
     * A new adapter is built from the stored list each time, so a search saved a moment earlier
     * shows up in the suggestions.
     */
    private void setupSuggestions(final AutoCompleteTextView searchInput) {
        ArrayList<String> recentList = new ArrayList<>();
        recentList.addAll(getRecentSearches());
        searchInput.setAdapter(new SearchSuggestionAdapter(getActivity(), recentList));
    }

    /**
     * Moves the current text to the end of the stored list, so the newest entry is last and no
     * entry appears twice. For example, [a, b, c] followed by a search for "a" becomes [b, c, a].
     */
    public void saveRecentSearch() {
        ArrayList<String> recentList = new ArrayList<>();
        recentList.addAll(getRecentSearches());
        int index = -1;
        // Finds the first equal entry; the list holds no duplicates, so at most one is removed.
        for (int i = 0; i < recentList.size(); i++) {
            if (recentList.get(i).equals(searchText)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            try {
                recentList.remove(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loaded list holds at most 20 entries, so up to 21 can be stored; reading keeps the
        // last 20.
        recentList.add(searchText);

        SharedPreferences.Editor editor = preferences.edit();
        // The list is stored as the JSON array's string form; `apply` writes it asynchronously.
        JSONArray jsonArray = new JSONArray(recentList);
        editor.putString(RECENT_SEARCH_KEY, "" + jsonArray);
        editor.putBoolean(REMEMBER_SEARCH_KEY, true);
        editor.apply();
    }

    /**
     * Parses the stored JSON array into strings; if parsing fails, the exception is logged and an
     * empty list is returned.
     */
    public ArrayList<String> getRecentSearches() {
        ArrayList<String> recentList = new ArrayList<>();

        String recentSearch = preferences.getString(RECENT_SEARCH_KEY, "");
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(recentSearch);
            if (jsonArray != null) {
                // For example, with 23 stored entries the oldest 3 are dropped one at a time,
                // leaving entries 4 to 23 in order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Only the last 20 entries in stored order are kept.
                    if (recentList.size() == 20)
                        recentList.remove(0);
                    recentList.add(jsonArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recentList;
    }

    /**
     * Dispatches on the clicked view's id; each id is handled by exactly one branch.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These two ids only close the loading dialog.
            if (v.getId() == R.id.lg || v.getId() == R.id.bt) {
                loadingDialog.dismiss();
            } else if (v.getId() == R.id.wE) {
                // the spinner reports its selection through its own listener
            } else if (v.getId() == R.id.dA) {
                // Clearing removes the result child, empties the input and hides the count; the
                // stored recent searches are kept.
                if (currentFragment != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(currentFragment);
                    transaction.commit();
                }
                searchInput.setText("");
                clearResultCount();
            } else if (v.getId() == R.id.dz) {
                // A failure while hiding the keyboard is ignored, so the back navigation below
                // still runs.
                try{
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }catch (Exception ex){
                    // do nothing
                }
                // Pops the child back stack first, then leaves the screen through the inherited
                // `navigateBack`.
                getChildFragmentManager().popBackStack();
                navigateBack(getActivity());
            } else if (v.getId() == R.id.kv) {
                performSearch();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards to the shop callback with the current type's int value and no book.
     */
    private void openContent(String query, String title) {
        ShopStateHolder.getInstance().getCallback().search(contentType.getIntValue(), query, title, null);
    }

    public void openContentWithBook(String query, String title, AudioBookInfo audioBookInfo) {
        ShopStateHolder.getInstance().getCallback().search(contentType.getIntValue(), query, title, audioBookInfo);
    }

    /**
     * Opens the URL as audio, using the `actionType` set just before this call.
     */
    private void playAudio(String url) {
        new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), actionType, audioDownloadRequests).open(url);
    }

    /**
     * Records the label as a click before opening the URL.
     */
    private void playAudioWithLabel(String url, String labelName) {
        ContentNavigator utils = new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), actionType, audioDownloadRequests);
        utils.trackClick(labelName);
        utils.open(url);
    }

    /**
     * After a book has been added to the library, refreshes the tabs when a library tab exists and
     * offers to play the book.
     */
    private void showPurchaseDialog(final AudioBookInfo book) {
        // refresh library
        if (FragmentTabs.hasLibraryTab) {
            ShopStateHolder.getInstance().getCallback().refreshTabFragments(false, false);
        }
        // show dialog
        Resources res = getActivity().getResources();
        // The message is built from two resource strings around the book title, which is placed in
        // quotes.
        String msg = res.getString(R.string.jb) + ".\n" + "\"" + book.getTitle() + "\" " + res.getString(R.string.rd);

        ConfirmDialogs.show(getActivity(), true, res.getString(R.string.iL), msg, res.getString(R.string.da), res.getString(R.string.dp), false, true,
                new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onCancel() {
                    }
                }, new ConfirmDialogs.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // play chapter
                        stopPlayback();
                        // On confirm the sample is stopped first, so it does not play over the
                        // chapter.
                        AudioChapterHelper.playChapter(getActivity(), book, sampleRequests, new ActivityPlaybackListener(getActivity()));
                    }
                });
    }

    /**
     * Handles item actions; each handler that opens or plays content stops the sample first, or
     * sets `actionType` before a `ContentNavigator` is built.
     */
    private ContentActionListener bookListener = new ContentActionListener() {
        @Override
        public void onOpenItem(AudioBookInfo obj, String link) {
            stopPlayback();
            libraryHelper.openItem(obj, link);
        }

        @Override
        public void onOpenLink(String link, String param) {
            stopPlayback();
            libraryHelper.openWidgetFromLink(link, param);
        }

        @Override
        public void onOpenItemAt(AudioBookInfo parent, String url, AudioBookInfo obj, int count) {
            // Opens the parent item with the given URL; `obj` and `count` are not used.
            stopPlayback();
            libraryHelper.openItem(parent, url);
        }

        @Override
        public void onNothing(AudioBookInfo obj) {

        }

        // Acts as a sample toggle. If a sample is active it is stopped, and selecting the same id
        // again just ends there. Otherwise the selected book becomes current and its sample is
        // either loaded or replayed.
        @Override
        public void onSelected(AudioBookInfo obj) {
            // Only an active sample is stopped here; if the current book's sample is already
            // inactive, even the same book falls through and plays again.
            if (currentBook != null)
                if (currentBook.isActiveSample()) {
                    stopPlayback();

                    if (currentBook.getId() == obj.getId())
                        return;

                }

            currentBook = obj;
            currentBook.setActiveSample(true);

            // A network load happens only when no sample is cached or the cached one belongs to
            // another audio id. For example, re-selecting book 123 after its sample stopped
            // replays the cached URL.
            if (sampleData == null || sampleData.getAudioId() != currentBook.getId()) {
                loadSample();
            } else {
                loadingDialog.show(false, "Loading");
                preparePlayback();
            }
        }

        // actionType is set before each ContentNavigator is built, because the helper takes it at
        // construction.
        @Override
        public void onPlayAudio(String url, ActionPopup dialog) {
            actionType = 3;
            playAudio(url);
        }

        @Override
        public void onDownloadBook(String url, ActionPopup dialog) {
            actionType = 2;

            ContentNavigator openItem = new ContentNavigator(getActivity(), ContentType.BOOK.getIntValue(), actionType, audioDownloadRequests);
            openItem.attachPopup(url, dialog);
            openItem.trackClick(url);
            openItem.open(url);
        }

        @Override
        public void onDownloadAudio(String url, ActionPopup dialog, int channel) {
            actionType = 4;
            ContentNavigator openItem = new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), actionType, audioDownloadRequests);
            openItem.openHashTag(url);
        }

        @Override
        public void onInfo(AudioBookInfo obj) {
            actionType = 5;
            stopPlayback();
            showInfoDialog(obj);
        }

        @Override
        public void onOpenAudio(AudioBookInfo book) {
            actionType = 8;
            playAudio(book.getLinkUrl());
        }

        @Override
        public void onOpenAudioAlt(AudioBookInfo book) {
            actionType = 9;
            playAudio(book.getLinkUrl());
        }

        @Override
        public void onOpenAudioAlt2(AudioBookInfo book) {
            actionType = 10;
            playAudio(book.getLinkUrl());
        }

        @Override
        public void onOpenAudioAlt3(AudioBookInfo book) {
            actionType = 15;
            playAudio(book.getLinkUrl());
        }

        @Override
        public void onAddToLibrary(final AudioBookInfo book) {
            // A dialog local to this request, separate from the shared loading dialog, so it
            // cannot interfere with a search in progress.
            final LoadingDialog dialog = new LoadingDialog(getActivity());
            dialog.show(false, getString(R.string.rz));
            // The request is only made for a logged-in session, because it needs the account
            // profile; otherwise the dialog is simply closed.
            if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = ServiceLocator.getInstance().getServices().getLibraryService().requestAddToLibrary(ServiceLocator.getInstance().getSession().getAccount().getProfile(), book.getLinkId(), 2);
                audioDownloadRequests.execute(spiceRequest, new RequestListener<BooleanValueResponse>() {

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(final BooleanValueResponse result) {
                        handleResult(result);
                    }

                    public void handleResult(BooleanValueResponse result) {
                        dialog.dismiss();

                        // A successful response carrying false is reported as a failure, the same
                        // way a request failure is.
                        if (result.getData().getValue()) {
                            Toast.makeText(getActivity(), "Added to your library", Toast.LENGTH_LONG).show();
                            showPurchaseDialog(book);
                        } else {
                            Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                dialog.dismiss();
            }
        }

        @Override
        public void onPlayChapter(AudioBookInfo book) {
            actionType = 14;
            stopPlayback();
            // Chapters play through `sampleRequests` with an activity-bound playback listener,
            // after the sample has been stopped.
            AudioChapterHelper.playChapter(getActivity(), book, sampleRequests, new ActivityPlaybackListener(getActivity()));
        }

        @Override
        public void onItemClick(AudioBookInfo obj, View v) {
            onSelected(obj);
        }

        @Override
        public void onPlayWithLabel(AudioBookInfo book, String labelName) {
            actionType = 7;
            playAudioWithLabel(book.getLinkUrl(), labelName);
        }
    };


    private void showInfoDialog(AudioBookInfo book) {
        stopPlayback();

        // The book is wrapped as a cached item for the purchase options sheet, which is shown in
        // this fragment's child manager; a completed purchase triggers nothing here.
        new PurchaseOptionsLauncher(new CachedItem(book), getActivity(), audioDownloadRequests) {
            @Override
            public void onPurchased() {
                // do nothing
            }
        }.showPurchaseOptions(getChildFragmentManager());
    }

    /**
     * Attached to the loading dialog during sample loading; cancelling the dialog stops playback
     * and cancels the pending requests of both managers.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            stopPlayback();
            // Cancels only when something is pending in each manager.
            if (audioDownloadRequests.getPendingRequestCount() > 0)
                audioDownloadRequests.cancelAllRequests();
            if (sampleRequests.getPendingRequestCount() > 0)
                sampleRequests.cancelAllRequests();

        }
    };


    /**
     * Marks the current book's sample inactive even when nothing is playing; the player itself is
     * touched only while it is playing.
     */
    public void stopPlayback() {
        if (currentBook != null)
            currentBook.setActiveSample(false);

        // `reset` after `stop` returns the player to the Idle state, so the next `setDataSource`
        // in `preparePlayback` is accepted.
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().stop();
            getMediaPlayer().reset();
            // The music is resumed only if the music service reported active playback when the
            // sample started.
            if (musicServiceActive)
                MusicService.resumeMusic();
        }
    }

    /**
     * The player comes from the `SamplePlayer` singleton, so every call here acts on that single
     * instance.
     */
    private MediaPlayer getMediaPlayer() {
        return SamplePlayer.getInstance().getPlayer();
    }

    /**
     * Fetches the sample details for `currentBook`, showing a cancellable loading dialog while the
     * request runs.
     */
    private void loadSample() {
        // load book sample
        loadingDialog.show(false, "Loading", cancelListener);

        // the audio id is the last path segment of the link
        int length = currentBook.getLinkUrl().split("/").length;
        // `String.split` drops trailing empty strings, so both ".../audio/123" and
        // ".../audio/123/" yield "123".
        String id = currentBook.getLinkUrl().split("/")[length - 1];
        // Overwrites the book's id with the parsed value; the `onSelected` comparison and the
        // request key depend on it. A non-numeric segment makes `parseInt` throw
        // `NumberFormatException`, which this method does not catch.
        currentBook.setId(Integer.parseInt(id));

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest spiceRequest = audioPlaybackMusicPlayer.getAudio(AppConfig.LANGUAGE, currentBook.getId() + "");
        // The response is cached under a key made from the audio id, so each book's sample details
        // are stored separately.
        audioDownloadRequests.execute(spiceRequest, "audiosample" + currentBook.getId(), AppConfig.CacheMode.DEFAULT, new RequestListener<BookDetailResponse>() {
            @Override
            public void onRequestSuccess(BookDetailResponse result) {
                handleSample(result);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                Log.d("Audio.Sample", "REQUEST FAILED");
                loadingDialog.dismiss();
                // On failure the book is marked inactive, so a later selection of the same book
                // loads again instead of being treated as a toggle-off.
                currentBook.setActiveSample(false);
            }
        });
    }

    private void handleSample(BookDetailResponse result) {
        // Caches the details so `onSelected` can replay them, then starts preparation.
        sampleData = result.getData();
        preparePlayback();
    }

    /**
     * Lets the music service stop the sample, for example when it needs the audio itself.
     */
    private MusicService.PlaybackCallback musicCallback = new MusicService.PlaybackCallback() {
        @Override
        public void onStopRequested() {
            stopPlayback();
        }
    };
    /**
     * Captured when a sample starts, and used after stop or completion to decide whether to resume
     * the music.
     */
    private boolean musicServiceActive = false;

    private void preparePlayback() {
        try {
            // The player is reset before a new source is set, because `MediaPlayer` only accepts
            // `setDataSource` in the Idle state.
            getMediaPlayer().reset();
            getMediaPlayer().setDataSource(sampleData.getSampleFileUrl());
            getMediaPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");
            getMediaPlayer().setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The prepared player is handed to the music service when that service is
                    // running, and its playback state is recorded before the music is paused.
                    if (MusicService.getService() != null) {
                        MusicService.getService().attachPlayer(mp, musicCallback);
                        musicServiceActive = MusicService.getService().isPlaybackActive();
                    }
                    // The background music is paused before the sample starts, so the two do not
                    // overlap.
                    MusicService.pauseMusic();
                    mp.start();
                    loadingDialog.dismiss();
                }

            });
            getMediaPlayer().setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is detached from the service, and the music resumes
                    // if it was playing before.
                    if (MusicService.getService() != null) {
                        MusicService.getService().attachPlayer(null, musicCallback);
                    }
                    if (musicServiceActive)
                        MusicService.resumeMusic();
                }
            });

        } catch (IOException e) {
            // An I/O failure while setting the source is logged; the player is not started.
            e.printStackTrace();
        }
    }

    /**
     * This fragment reads the search screen's query and requests (a static class: the support
     * library refuses inner fragments). This onCreate is the only place libraryHelper is assigned.
     */
    public static class EmptyStateFragment extends Fragment {
        private SearchFragment2 search;

        /**
         * The no-argument constructor is used when the system recreates this fragment; the parent
         * is then found in `onCreate`.
         */
        public EmptyStateFragment() {
        }

        /**
         * Keeps a direct reference to the search fragment that shows this empty state.
         */
        public EmptyStateFragment(SearchFragment2 search) {
            this.search = search;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to the parent fragment when the constructor received no reference.
            if (search == null)
                search = (SearchFragment2) getParentFragment();

            // A new handler is built each time this fragment is created, sharing the search
            // fragment's request manager.
            search.libraryHelper = new ShopLinkHandler(getActivity(), search.audioDownloadRequests);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.hc, container, false);
            TextView desc = (TextView) view.findViewById(R.id.Ex);
            // Shows the "no results" text followed by the last keyword in quotes.
            desc.setText(getResources().getString(R.string.ec) + "\"" + search.query + "\"");
            return view;
        }

    }
}
