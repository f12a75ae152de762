/*
 * Hosts the browse screen: a ViewPager whose book, magazine and audio pages are chosen by
 * FragmentTabs flags, with each book or magazine page driven by a WidgetListFragment. Sub-tab and
 * widget selections come back through tabChangeListener and start RoboSpice requests through
 * spiceManager, which runs between onStart and onStop. Responses are cached in the
 * WidgetRequestResult fields and pushed into the list or tag host fragments. Follow and unfollow
 * clicks arrive through widgetListener, go to the follow service and, on success, update the host
 * fragment and FollowManager. contentType and subTabIndex are shared state: selections write them
 * and later response handlers read them.
 */
package melnevex.libv3.ui.browse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.BrowseSettings;
import melnevex.libv3.R;
import melnevex.libv3.callback.WidgetSubTabChangeListener;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter;
import melnevex.libv3.utilities.FollowManager;

public class BrowseFragment extends BaseFragment {
    /**
     * TAB_BOOK_ALL and TAB_BOOK_AUTHOR share the value 0, so sub-tab 0 is matched by either name,
     * and TAB_PUBLISHER (1) is the second sub-tab for both books and magazines.
     */
    public static final int TAB_BOOK_ALL = 0;
    public static final int TAB_BOOK_AUTHOR = 0;
    public static final int TAB_PUBLISHER = 1;
    private static final String KEY_BROWSE_BOOK_AUTHOR = "key_v3_melnevex_browse_book_author";
    private static final String KEY_BROWSE_BOOK_PUBLISHER = "key_v3_melnevex_browse_book_publisher";
    private static final String KEY_BROWSE_MAGAZINE_TITLE = "key_v3_melnevex_browse_magazine_title";
    private static final String KEY_BROWSE_MAGAZINE_PUBLISHER = "key_v3_melnevex_browse_magazine_publisher";

    private View rootView;
    private ViewPager viewPager;
    private String widgetId = "";

    /**
     * Cached list responses, one per content type and sub-tab. Each stays null until its request
     * succeeds, and the load methods reuse a non-null entry unless forceReload is set.
     */
    private WidgetRequestResult bookAuthorResult, bookPublisherResult,
            magazineTitleResult, magazinePublisherResult;

    private WidgetListFragment bookWidgets, magazineWidgets;
    private BookTagHostFragment bookFragment;
    private AudioListFragment audioFragment;
    private MagazineTagHostFragment magazineFragment;
    private WidgetGridFragment widgetFragment;
    /**
     * The content type whose lists are being shown. onCreate, sub-tab selection and
     * loadWidgetDetail all overwrite it, and response handlers read it when a response arrives,
     * not when the request was sent.
     */
    private int contentType = ContentType.BOOK.getIntValue();
    private LoadingDialog loadingDialog;
    private boolean loading = false;
    private SpiceManager spiceManager = new SpiceManager(
            JacksonSpringAndroidSpiceService.class);
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    protected ProgressBar progressBar;
    private Spinner filterSpinner;
    private String[] bookFilterItems, magazineFilterItems;
    /**
     * Index of the selected sub-tab (0 or 1) within the current content type. It is written by
     * sub-tab selection and by loadWidgetDetail.
     */
    private int subTabIndex = 0;
    private List<WidgetInfo> widgets = new ArrayList<>();
    /**
     * Becomes true after the first successful book-author load, so the publisher prefetch in
     * loadBookAuthors runs only once per fragment instance.
     */
    private boolean initialLoaded;
    private WidgetInfo currentWidget;
    private Button bookTabButton, magazineTabButton;
    /**
     * Passed to every WidgetListFragment and tag fragment. Only the follow and unfollow callbacks
     * do work; the load start and finish callbacks are ignored.
     */
    BrowseSettings widgetListener = new BrowseSettings() {

        @Override
        public void onFollowClicked(int contentType, int tabIndex, WidgetInfo widgetInfo, int index) {
            followWidget(contentType, tabIndex, widgetInfo, index);

        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadFinished() {
        }

        @Override
        public void onUnfollowClicked(int contentType, int tabIndex, WidgetInfo widgetInfo, int index) {
            unfollowWidget(contentType, tabIndex, widgetInfo, index);

        }
    };


    /**
     * Number of pager pages built in onCreateView. selectTab uses it as the loop bound.
     */
    int tabCount;

    /**
     * Routes a follow click by content type and sub-tab. For a book on sub-tab 0 it goes to
     * unfollowBookAuthor, which calls the service's followAuthor with purpose 3. For book sub-tab
     * 1 and for any magazine it goes to followBookAuthor, which calls followPublisher with purpose
     * 4. Other content types, and book sub-tab indexes other than 0 or 1, do nothing.
     */
    private void followWidget(int contentType,
                              int tabIndex, final WidgetInfo widgetInfo, int index) {
        int userID = ServiceLocator.getInstance().getAccountService().getAccount().getUser().getUserId();
        String widgetID = widgetInfo.getId();
        if (contentType == ContentType.BOOK.getIntValue()) {
            // unfollowBookAuthor is the helper that calls followAuthor, so this branch performs a
            // follow.
            if (tabIndex == TAB_BOOK_ALL) {
                unfollowBookAuthor(widgetInfo, true, index, userID, contentType);
            } else if (tabIndex == TAB_PUBLISHER) {
                followBookAuthor(widgetInfo, true, index, userID, contentType);

            }
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            // Magazine follows ignore tabIndex and always go through the publisher call.
            followBookAuthor(widgetInfo, true, index, userID, contentType);
        }

    }

    /**
     * Mirrors followWidget for unfollow clicks. Book sub-tab 0 goes to unfollowMagazine, which
     * calls unfollowAuthor with purpose 3. Book sub-tab 1 and any magazine go to followMagazine,
     * which calls unfollowPublisher with purpose 4. Each of these callbacks reports false as the
     * follow state.
     */
    private void unfollowWidget(int contentType,
                                int tabIndex, final WidgetInfo widgetInfo, int index) {
        int userID = ServiceLocator.getInstance().getAccountService().getAccount().getUser().getUserId();
        String widgetID = widgetInfo.getId();
        if (contentType == ContentType.BOOK.getIntValue()) {
            if (tabIndex == TAB_BOOK_ALL) {
                unfollowMagazine(widgetInfo, true, index, userID, contentType);
            } else if (tabIndex == TAB_PUBLISHER) {
                followMagazine(widgetInfo, true, index, userID, contentType);

            }
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            followMagazine(widgetInfo, true, index, userID, contentType);
        }

    }

    /**
     * Calls followPublisher for the widget's id. The callback forwards the result to
     * onFollowResult with follow state true and purpose 4, and passes the contentType argument
     * through so the right host fragment is updated.
     */
    private void followBookAuthor(final WidgetInfo widgetInfo, boolean isBook, int index, int userID, int contentType) {
        ApiFactory.getInstance().getFollowService()
                .followPublisher(getActivity(),
                        new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(
                                        result,
                                        widgetInfo,
                                        isBook,
                                        true,
                                        index,
                                        contentType,
                                        4);

                            }
                        }, widgetInfo.getId(), userID);
    }

    /**
     * Calls followAuthor, not an unfollow, for the widget's id. The callback reports follow state
     * true with purpose 3 to onFollowResult.
     */
    private void unfollowBookAuthor(
            final WidgetInfo widgetInfo, boolean isBook, int index, int userID, int contentType) {
        ApiFactory.getInstance().getFollowService()
                .followAuthor(getActivity(),
                        new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(
                                        result,
                                        widgetInfo,
                                        isBook,
                                        true,
                                        index,
                                        contentType,
                                        3);

                            }
                        }, widgetInfo.getId(), userID);
    }

    /**
     * Calls unfollowPublisher for the widget's id. The callback reports follow state false with
     * purpose 4.
     */
    private void followMagazine(final WidgetInfo widgetInfo, boolean isBook, int index, int userID, int contentType) {
        ApiFactory.getInstance().getFollowService()
                .unfollowPublisher(getActivity(),
                        new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(
                                        result,
                                        widgetInfo,
                                        isBook,
                                        false,
                                        index,
                                        contentType,
                                        4);

                            }
                        }, widgetInfo.getId(), userID);
    }

    /**
     * Calls unfollowAuthor for the widget's id. The callback reports follow state false with
     * purpose 3.
     */
    private void unfollowMagazine(
            final WidgetInfo widgetInfo, boolean isBook, int index, int userID, int contentType) {
        ApiFactory.getInstance().getFollowService()
                .unfollowAuthor(getActivity(),
                        new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {

                            @Override
                            public void onResult(Result<UserFollowInfo> result) {
                                onFollowResult(
                                        result,
                                        widgetInfo,
                                        isBook,
                                        false,
                                        index,
                                        contentType,
                                        3);

                            }
                        }, widgetInfo.getId(), userID);
    }

    /**
     * The fourth parameter carries the follow state that callers pass, and that value is what
     * reaches the tag fragment and FollowManager. The parameter contentType picks which host
     * fragment to update, but FollowManager is given the field this.contentType. On success, the
     * stored title is taken from widgetInfo. On failure, the server message is
     * shown and nothing else changes.
     */
    private void onFollowResult(Result<UserFollowInfo> result, WidgetInfo widgetInfo, boolean b, boolean isBook, int index, int contentType, int purpose) {
        // Every follow caller passes purpose 3 from the author calls or 4 from the publisher
        // calls, and addFollow receives that value unchanged.
        if (result.isSuccess()) {
            if (contentType == ContentType.BOOK.getIntValue()) {
                bookFragment
                        .setBookTagFragmentEnabled(isBook);
            } else {
                magazineFragment.setTagFragmentEnabled(isBook);
            }

            // addFollow records the new state before trackFollowOpened is called, so the two
            // FollowManager calls run in that order on every successful response.
            FollowManager.getInstance().addFollow(purpose, this.contentType, widgetInfo.getId(), widgetInfo.getTitle(), isBook);
            FollowManager.getInstance().trackFollowOpened();
        } else {
            Toast.makeText(getActivity(), result.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

    }

    public BrowseFragment() {
    }

    /**
     * contentType is the starting content type until onCreate applies the tab flags.
     */
    public BrowseFragment(int contentType, ShopCallback host) {
        // The host argument is not stored anywhere.
        this.contentType = contentType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Browse");
        AnalyticsNotifier.getInstance().addObserver(this);

        // The book flag wins when more than one flag is set. If no flag is set, the constructor's
        // value or the BOOK default is kept.
        if (FragmentTabs.showFeaturedTab) {
            contentType = ContentType.BOOK.getIntValue();
        } else if (FragmentTabs.showFeaturedMagazineTab || FragmentTabs.showFeaturedNewspaperTab) {
            contentType = ContentType.MAGAZINE.getIntValue();
        }
    }

    /**
     * progressBar is found in onCreateView, so showProgress and hideProgress must only run after
     * the view exists.
     */
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // titles and fragments are parallel lists, one entry per page, in the order book,
        // magazine, audio. Later code finds a page by comparing its title string rather than by
        // index.
        final List<String> titles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();

        // The inflated view is kept and returned as-is when the view is recreated, so the pager
        // and tab fragments are built only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browse, container,
                    false);
            // The book list and its tag host share subTabIndex as it is now, 0 on a fresh
            // fragment, as the starting sub-tab.
            if (FragmentTabs.showFeaturedTab) {
                bookWidgets = new WidgetListFragment(
                        getActivity(),
                        widgetListener,
                        ContentType.BOOK
                                .getIntValue(), subTabIndex);
                bookWidgets.setContentType(ContentType.BOOK
                        .getIntValue());
                bookWidgets
                        .setOnSubTabChangeListener(tabChangeListener);
                bookFragment = new BookTagHostFragment(
                        bookWidgets);
                // bookFragment and magazineFragment are non-null only when their flag was set.
                // Code that chooses between them by contentType depends on the matching page
                // existing.
                fragments.add(bookFragment);
                titles.add(getActivity().getResources().getString(R.string.book));
            }
            if (FragmentTabs.showFeaturedMagazineTab || FragmentTabs.showFeaturedNewspaperTab) {
                magazineWidgets = new WidgetListFragment(
                        getActivity(),
                        widgetListener,
                        ContentType.MAGAZINE
                                .getIntValue(), subTabIndex);
                magazineWidgets.setContentType(ContentType.MAGAZINE
                        .getIntValue());
                magazineWidgets
                        .setOnSubTabChangeListener(tabChangeListener);
                magazineFragment = new MagazineTagHostFragment(
                        magazineWidgets);
                fragments.add(magazineFragment);
                titles.add(getActivity().getResources().getString(R.string.magazine));
            }

            if (FragmentTabs.showFeaturedAudioTab) {
                audioFragment = new AudioListFragment(
                        ContentType.AUDIO
                                .getIntValue(), null);
                fragments.add(audioFragment);
                titles.add(getActivity().getResources().getString(R.string.audio));
            }
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            // The adapter uses the child fragment manager, so the page fragments belong to this
            // fragment.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
                    fragments, titles, getActivity());
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the page count, so every page stays alive, with at most
            // three pages and a limit of at most three.
            viewPager.setOffscreenPageLimit(titles.size());

            // tabCount is fixed here. With the book and audio flags set and the magazine flags
            // off, it is 2.
            tabCount = titles.size();

            int indicatorColor = getActivity().getResources().getColor(R.color.tab_indicator);
            int selectColor = getActivity().getResources().getColor(R.color.tab_text_selected);

            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_strip_height));
            tabStrip.setDividerColor(selectColor);

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Roboto-Regular.ttf");
            tabStrip.setTypeface(tf, 0);

            tabStrip.setViewPager(viewPager);

            // The listener is set on the tab strip, not the pager. setViewPager is called first,
            // so the strip is attached before it forwards page changes.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackTabView(position);
                    // refreshAudioTab receives currentPage before it is overwritten, so the page
                    // being left gets onTabHidden. Moving from audio at 2 to book at 0 hides
                    // audio; moving from 0 to 2 does not.
                    refreshAudioTab(currentPage);
                    currentPage = position;
                    FragmentTabs.getSlidingPanel().c();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
        return rootView;
    }

    @Override
    protected void sendScreenView() {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Index of the page last selected through the tab strip. It starts at 0 to match the pager's
     * first page.
     */
    private int currentPage = 0;

    // Called with the page that was just left.
    private void refreshAudioTab(int currentPage2) {
        // audioFragment is non-null whenever a page carries the audio title, because that title is
        // only added together with the audio fragment.
        CharSequence title = viewPager.getAdapter().getPageTitle(currentPage2);

        if (title.equals(getActivity().getResources().getString(R.string.audio))) {
            audioFragment.onTabHidden();
        }

    }

    /**
     * Compares each page title with tabName and switches to the matching page. If several titles
     * match, the last one wins; if none match, the page is unchanged.
     */
    public void selectTab(String tabName) {
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(i);

            if (title.equals(tabName) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Removing the observer here pairs with addObserver in onCreate, so update stops receiving
        // events once the fragment is destroyed.
        AnalyticsNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private void updateTabStyle() {
        if (contentType == ContentType.BOOK.getIntValue()) {
            selectBookTab();
        } else {
            selectMagazineTab();
        }
    }

    private void selectBookTab() {
        bookTabButton.setBackgroundResource(R.drawable.tab_button_selected);
        bookTabButton.setTextAppearance(getActivity(), R.style.TabButtonSelected);
        magazineTabButton.setBackgroundResource(R.drawable.tab_button_normal);
        magazineTabButton.setTextAppearance(getActivity(), R.style.TabButtonNormal);
        bookTabButton.setText(getResources().getString(R.string.book));
        magazineTabButton.setText(getResources().getString(R.string.magazine));
        bookTabButton.setVisibility(View.VISIBLE);
    }

    private void selectMagazineTab() {
        magazineTabButton.setBackgroundResource(R.drawable.tab_button_selected);
        magazineTabButton.setTextAppearance(getActivity(), R.style.TabButtonSelected);
        bookTabButton.setBackgroundResource(R.drawable.tab_button_normal);
        bookTabButton.setTextAppearance(getActivity(), R.style.TabButtonNormal);
        bookTabButton.setText(R.string.book);
        magazineTabButton.setText(R.string.magazine);
        bookTabButton.setText(getResources().getString(R.string.book));
        magazineTabButton.setText(getResources().getString(R.string.magazine));
        magazineTabButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setToolbarVisible(true);
        // RoboSpice requests must run on a started SpiceManager, so the execute calls in this
        // fragment are meant to happen between this start and shouldStop in onStop.
        spiceManager.start(getActivity());

    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // GONE here hides any progress that a request started before the fragment stopped.
        progressBar.setVisibility(View.GONE);
        // shouldStop lets the service stop after pending work. The image loader's memory cache is
        // then cleared to free bitmaps while the screen is not shown.
        spiceManager.shouldStop();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();

    }

    /**
     * Prefetch only: a successful response fills bookPublisherResult for a later
     * loadBookPublishers, and a failure leaves the cache null so that method will request again.
     */
    private void requestBookPublisher() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseBookPublisher();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult arg0) {
                handleResult(arg0);

            }

            @Override
            public void onRequestFailure(SpiceException arg0) {

            }

            public void handleResult(WidgetRequestResult result) {
                bookPublisherResult = result;
            }
        });
    }

    private void requestMagazineTitle() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazineTitle();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult arg0) {
                handleResult(arg0);

            }

            @Override
            public void onRequestFailure(SpiceException arg0) {

            }

            public void handleResult(WidgetRequestResult result) {
                magazineTitleResult = result;
            }
        });
    }

    private void requestMagazinePublisher() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseMagazinePublisher();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult arg0) {
                handleResult(arg0);

            }

            @Override
            public void onRequestFailure(SpiceException arg0) {

            }

            public void handleResult(WidgetRequestResult result) {
                magazinePublisherResult = result;
            }
        });
    }

    /**
     * Fills the caches of the enabled content types without touching any list. Book authors are
     * excluded because loadBookAuthors always requests them.
     */
    protected void requestAllBrowseData() {
        if (FragmentTabs.showFeaturedTab) {
            requestBookPublisher();
        }
        if (FragmentTabs.showFeaturedMagazineTab || FragmentTabs.showFeaturedNewspaperTab) {
            requestMagazineTitle();
            requestMagazinePublisher();
        }

    }

    /**
     * Called once after the first book-author load. It warms the publisher caches so switching to
     * the publisher sub-tab can show cached data at once.
     */
    protected void requestPublisherData() {
        if (FragmentTabs.showFeaturedTab) {
            requestBookPublisher();
        }
        if (FragmentTabs.showFeaturedMagazineTab || FragmentTabs.showFeaturedNewspaperTab) {
            requestMagazinePublisher();
        }

    }

    /**
     * Records the selected widget, content type and sub-tab before requesting, because the
     * response handler reads them from the fields. A newer selection made before the response
     * arrives changes what the handler sees.
     */
    private void loadWidgetDetail(WidgetInfo info, int contentType,
                                  int tabIndex, final int position) {
        widgetId = info.getId();
        currentWidget = info;
        showProgress();
        this.contentType = contentType;
        this.subTabIndex = tabIndex;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestGetWidgetByID(info.getId());
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult arg0) {
                handleResult(arg0);

            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), arg0.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result) {
                // Only magazines on sub-tab 0 show this response directly, so inside this branch
                // contentType is MAGAZINE and the else path to magazineFragment is the one taken.
                if ((BrowseFragment.this.contentType == ContentType.MAGAZINE.getIntValue()) && (subTabIndex == 0)) {
                    progressBar.setVisibility(View.GONE);
                    if (BrowseFragment.this.contentType == ContentType.BOOK.getIntValue()) {
                        bookFragment
                                .showBookTagFragment(result.getResult().getSubListSubwidgets(), currentWidget, widgetId, subTabIndex, BrowseFragment.this.contentType, position, widgetListener, result.getResult());
                    } else {
                        magazineFragment.showTagFragment(
                                result.getResult().getSubListSubwidgets(),
                                currentWidget, widgetId,
                                subTabIndex, BrowseFragment.this.contentType, position, widgetListener, result.getResult());
                    }
                } else {
                    // In every other case the first sub-widget's id is fetched as a second step.
                    // get(0) needs at least one sub-widget, and an empty list throws
                    // IndexOutOfBoundsException.
                    loadWidgetById(result.getResult().getSubListSubwidgets().get(0).getId(), position);
                }
            }
        });
    }

    /**
     * Re-runs the loader for the current content type and sub-tab. Any type other than BOOK uses
     * the magazine loaders, and a subTabIndex other than 0 or 1 loads nothing. A refresh event
     * sets forceReload first, so the loaders bypass their caches.
     */
    public void reloadCurrentTab() {
        if (contentType == ContentType.BOOK.getIntValue()) {
            if (subTabIndex == TAB_BOOK_ALL) {
                loadBookAuthors();
            }
            if (subTabIndex == TAB_PUBLISHER) {
                loadBookPublishers();
            }
        } else {
            if (subTabIndex == TAB_BOOK_ALL) {
                loadMagazineTitles();
            }
            if (subTabIndex == TAB_PUBLISHER) {
                loadMagazinePublishers();
            }
        }

    }

    /**
     * Second step of loadWidgetDetail. widgetId becomes the sub-widget's id, while currentWidget
     * stays the widget that was originally selected. The tag fragment receives both.
     */
    private void loadWidgetById(String id, final int position) {
        widgetId = id;
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestGetWidgetByID(id);
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult arg0) {
                handleResult(arg0);

            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), arg0.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result) {
                // contentType and subTabIndex are read when the response arrives. If they changed
                // in the meantime, the result goes to whichever host fragment matches the current
                // contentType.
                progressBar.setVisibility(View.GONE);
                if (contentType == ContentType.BOOK.getIntValue()) {
                    bookFragment
                            .showBookTagFragment(result.getResult().getSubListSubwidgets(), currentWidget, widgetId, subTabIndex, contentType, position, widgetListener, result.getResult());
                } else {
                    magazineFragment.showTagFragment(
                            result.getResult().getSubListSubwidgets(),
                            currentWidget, widgetId,
                            subTabIndex, contentType, position, widgetListener, result.getResult());
                }
            }
        });
    }

    /**
     * Receives callbacks from both WidgetListFragments. The type argument tells which list sent
     * it, so one listener serves both content types.
     */
    private WidgetSubTabChangeListener tabChangeListener = new WidgetSubTabChangeListener() {

        @Override
        public void onSubTabSelected(int tabIndex, int type) {
            subTabIndex = tabIndex;
            contentType = type;
            if (contentType == ContentType.BOOK.getIntValue()) {
                if (subTabIndex == 0) {
                    loadBookAuthors();
                }
                if (subTabIndex == TAB_PUBLISHER) {
                    loadBookPublishers();
                }
            } else {
                if (subTabIndex == 0) {
                    loadMagazineTitles();
                }
                if (subTabIndex == TAB_PUBLISHER) {
                    loadMagazinePublishers();
                }
            }

        }

        @Override
        public void onWidgetSelected(WidgetInfo info, int type, int tabIndex, int position) {

            loadWidgetDetail(info, type, tabIndex, position);

        }

        @Override
        public void onSubTabdeselected(int tabIndex, int contentType) {

        }
    };


    private void onSubTabSelected() {

        if (contentType == ContentType.BOOK.getIntValue()) {
            switch (filterSpinner.getSelectedItemPosition()) {
                case 0:
                    subTabIndex = 0;
                    loadBookAuthors();
                    break;
                case 1:
                    subTabIndex = 1;
                    loadBookPublishers();
                    break;
            }
        } else {
            switch (filterSpinner.getSelectedItemPosition()) {
                case 0:
                    subTabIndex = 0;
                    loadMagazineTitles();
                    break;
                case 1:
                    subTabIndex = 1;
                    loadMagazinePublishers();
                    break;
            }
        }

    }

    /**
     * Set by a refresh event. While true, loaders skip their caches and call resetWidgets instead
     * of setWidgets, and each successful handler clears it again. A failure clears it only in
     * loadBookAuthors.
     */
    private boolean forceReload = false;

    /**
     * Always sends a request, with no cache check, unlike the other three loaders. Progress is
     * shown only for an ordinary load, not during a forced refresh or while loading is set.
     */
    private void loadBookAuthors() {
        if (!forceReload && !loading) {
            showProgress();
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestBrowseBookAuthor();
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

            @Override
            public void onRequestSuccess(WidgetRequestResult arg0) {
                handleResult(arg0);

            }

            @Override
            public void onRequestFailure(SpiceException arg0) {
                progressBar.setVisibility(View.GONE);
                forceReload = false;
                Toast.makeText(getActivity(), arg0.getLocalizedMessage(),
                        Toast.LENGTH_SHORT).show();
            }

            public void handleResult(WidgetRequestResult result) {
                progressBar.setVisibility(View.GONE);
                bookAuthorResult = result;
                if (loading) {
                    loading = false;
                }
                // An ordinary load appends through setWidgets; a forced refresh replaces the list
                // through resetWidgets and then ends the forced mode.
                if (!forceReload) {
                    bookWidgets
                            .setWidgets(result.getResult().getSubListSubwidgets(),
                                    false);
                } else {
                    bookWidgets
                            .resetWidgets(result.getResult().getSubListSubwidgets());
                    forceReload = false;
                }
                // The first successful author load also prefetches the publisher lists of the
                // enabled content types.
                if (!initialLoaded) {
                    requestPublisherData();
                    initialLoaded = true;
                }
            }
        });
    }

    private void loadBookPublishers() {
        // A cached response is shown at once with no request and no progress bar. The request path
        // runs on the first visit or during a forced refresh, and its failure is ignored, leaving
        // the cache and forceReload as they were.
        if (!forceReload && bookPublisherResult != null) {
            bookWidgets
                    .setWidgets(bookPublisherResult.getResult().getSubListSubwidgets(),
                            false);
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestBrowseBookPublisher();
            spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

                @Override
                public void onRequestSuccess(WidgetRequestResult arg0) {
                    handleResult(arg0);

                }

                @Override
                public void onRequestFailure(SpiceException arg0) {

                }

                public void handleResult(WidgetRequestResult result) {
                    bookPublisherResult = result;
                    if (loading) {
                        loading = false;
                    }
                    if (!forceReload) {
                        bookWidgets
                                .setWidgets(result.getResult().getSubListSubwidgets(),
                                        false);
                    } else {
                        bookWidgets
                                .resetWidgets(result.getResult().getSubListSubwidgets());
                        forceReload = false;
                    }
                }
            });
        }
    }

    private void loadMagazineTitles() {
        // Magazine titles are the only list passed true to setWidgets.
        if (!forceReload && magazineTitleResult != null) {
            magazineWidgets
                    .setWidgets(magazineTitleResult.getResult().getSubListSubwidgets(),
                            true);
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestBrowseMagazineTitle();
            spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

                @Override
                public void onRequestSuccess(WidgetRequestResult arg0) {
                    handleResult(arg0);

                }

                @Override
                public void onRequestFailure(SpiceException arg0) {

                }

                public void handleResult(WidgetRequestResult result) {
                    magazineTitleResult = result;
                    if (loading) {
                        loading = false;
                    }
                    if (!forceReload) {
                        magazineWidgets
                                .setWidgets(result.getResult().getSubListSubwidgets(),
                                        true);
                    } else {
                        magazineWidgets
                                .resetWidgets(result.getResult().getSubListSubwidgets());
                        forceReload = false;
                    }
                }
            });
        }
    }

    private void loadMagazinePublishers() {
        // Same cache-or-request pattern as loadBookPublishers, applied to the magazine list. A
        // failed request changes nothing.
        if (!forceReload && magazinePublisherResult != null) {
            magazineWidgets
                    .setWidgets(magazinePublisherResult.getResult().getSubListSubwidgets(),
                            false);
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestBrowseMagazinePublisher();
            spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {

                @Override
                public void onRequestSuccess(WidgetRequestResult arg0) {
                    handleResult(arg0);

                }

                @Override
                public void onRequestFailure(SpiceException arg0) {

                }

                public void handleResult(WidgetRequestResult result) {
                    magazinePublisherResult = result;
                    if (loading) {
                        loading = false;
                    }
                    if (!forceReload) {
                        magazineWidgets
                                .setWidgets(result.getResult().getSubListSubwidgets(),
                                        false);
                    } else {
                        magazineWidgets
                                .resetWidgets(result.getResult().getSubListSubwidgets());
                        forceReload = false;
                    }
                }
            });
        }
    }


    private void showWidgets(List<WidgetInfo> list) {
        widgets = list;

        if (widgetFragment == null) {
            widgetFragment = new WidgetGridFragment(list, contentType, subTabIndex, widgetListener);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.widget_container, widgetFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } else {
            widgetFragment.updateWidgets(list, contentType, subTabIndex);
        }
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * Returns true only when the child back stack is empty and the current page's host removed a
     * tag or detail fragment. Any child back stack entry makes it false, and so does a page whose
     * title matches none of the three, or the audio page when audioFragment is null.
     */
    public boolean canClose() {
        int current = getChildFragmentManager().getBackStackEntryCount();
        boolean canClose = false;
        if (current == 0) {
            // The page is identified by its title string, so this depends on the titles set in
            // onCreateView.
            CharSequence title = viewPager.getAdapter().getPageTitle(viewPager.getCurrentItem());
            if (title.equals(getActivity().getResources().getString(R.string.magazine))) {
                boolean removeTag = magazineFragment.removeTagFragment();
                if (removeTag) {
                    canClose = true;
                } else {
                    canClose = false;
                }
            } else if (title.equals(getActivity().getResources().getString(R.string.book))) {
                boolean removeTag = bookFragment.removeBookTagFragment();
                if (removeTag) {
                    canClose = true;
                } else {
                    canClose = false;
                }
            } else if (title.equals(getActivity().getResources().getString(R.string.audio)) && audioFragment != null) {
                boolean removeTag = audioFragment.removeDetailFragment();
                if (removeTag) {
                    canClose = true;
                } else {
                    canClose = false;
                }
            } else {
                return canClose;
            }

        }
        return canClose;
    }

    private void refreshTab() {
        reloadCurrentTab();
    }

    /**
     * Only TYPE_REFRESH does work here; screen-view and plain events are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof AnalyticEvent) {
            AnalyticEvent event = (AnalyticEvent) o;
            if (event.getType() == AnalyticEvent.TYPE_SCREEN_VIEW) {

            } else if (event.getType() == AnalyticEvent.TYPE_EVENT) {

            } else if (event.getType() == AnalyticEvent.TYPE_REFRESH) {
                // forceReload must be set before the reload so the loaders replace the current
                // list from a fresh request instead of reusing a cached response.
                forceReload = true;
                refreshTab();
            }
        }
    }

    /**
     * Maps the selected page's title to a short screen name. A title matching none of the four
     * strings sends nothing.
     */
    private void trackTabView(int position) {

        CharSequence title = viewPager.getAdapter().getPageTitle(position);

        if (title.equals(getActivity().getResources().getString(R.string.book))) {
            trackScreen("book");

        } else if (title.equals(getActivity().getResources().getString(R.string.magazine))) {
            trackScreen("magazine");
        } else if (title.equals(getActivity().getResources().getString(R.string.newspaper))) {
            trackScreen("newspaper");

        } else if (title.equals(getActivity().getResources().getString(R.string.audio))) {
            trackScreen("audio");

        }


    }

    private void trackScreen(String screenName) {
        Tracker tracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        // The tracker's screen name is always getScreenName(), "shop". The per-tab name passed in
        // only travels in custom dimension 6, next to the fixed values in dimensions 14, 15 and
        // 10.
        tracker.setScreenName(getScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14,
                        getActivity().getResources().getString(R.string.browse_title))
                .setCustomDimension(15, "browse")
                .setCustomDimension(6, screenName)
                .setCustomDimension(10, "")
                .build());
    }
}
