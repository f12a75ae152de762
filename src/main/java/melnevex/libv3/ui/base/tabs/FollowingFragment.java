/*
 * Builds a tabbed page with one child per content type (book, magazine, audio book, Disney book,
 * novel) plus a browse list. Each tab is included only when its static FragmentTabs flag is set,
 * and all are bound to a ViewPager through TabPagerAdapter and the child fragment manager. The
 * book page reports back through an ActionCallback that dismisses the loading dialog created in
 * onCreate. Tabs are told apart by title text: selectTab, updateTabState and trackPageSelected
 * compare adapter titles with string resources. onResume and refresh reload the book and magazine
 * pages, and onStart and onStop toggle the shared toolbar.
 */
package melnevex.libv3.ui.base.tabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.ui.browse.widget.AudioWidgetFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.category.browse.BrowseListFragment;

/**
 * Following page
 */
public class FollowingFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private View rootView;
    /**
     * Number of tabs actually added; it bounds selectTab's search and is 0 until onCreateView
     * builds the page.
     */
    int tabCount;

    /**
     * Child pages; each stays null when its flag was off at view creation, so refresh and onResume
     * check for null before using them.
     */
    private CategoryFragment bookFragment;
    private CategoryFragment magazineFragment;
    private AudioWidgetFragment audioFragment;
    private CategoryFragment disneyFragment;
    private CategoryFragment novelFragment;
    /**
     * Created through BrowseListFragment.loadCategories only when still null, so at most one
     * browse list exists per instance.
     */
    private BrowseListFragment newspaperFragment;


    /**
     * Created in onCreate; hideLoading uses it directly, so the dialog must exist before the
     * callback below fires.
     */
    private LoadingDialog loadingDialog;
    /**
     * Handed to bookFragment in onCreateView; when that page calls onAction, the loading dialog is
     * dismissed.
     */
    private ActionCallback loadListener = new ActionCallback() {
        @Override
        public void onAction() {
            hideLoading();
        }
    };
    private ShopCallback host;

    public FollowingFragment() {
    }

    /**
     * Keeps the callback that onCreateView passes to each child page.
     */
    public FollowingFragment(ShopCallback callback) {
        host = callback;

    }

    /**
     * The page shows every content type; contentType is that of the shop hosting it.
     */
    public FollowingFragment(int contentType, ShopCallback callback) {
        // Delegates to the one-argument constructor; contentType is not stored.
        this(callback);
    }

    /**
     * Reloads the book and magazine pages, as onResume does.
     */
    @Override
    public void refresh() {
        // A page is skipped when it is null, meaning its tab flag was off or the view has not been
        // built yet.
        if (bookFragment != null) {
            bookFragment.refresh();
        }

        if (magazineFragment != null) {
            magazineFragment.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built from the activity, which is attached by the time onCreate runs.
        initLoadingDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the shared toolbar while started; onStop hides it again.
        FragmentTabs.setToolbarVisible(true);
    }


    @Override
    public void onStop() {
        // Hides the toolbar and empties the image loader's memory cache before the base class
        // stop.
        FragmentTabs.setToolbarVisible(false);
        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads the book and magazine pages every time this page resumes, the same work refresh
        // does.
        if (bookFragment != null) {
            bookFragment.refresh();
        }

        if (magazineFragment != null) {
            magazineFragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // These lists are allocated on every call but are filled and used only on the first call,
        // while rootView is still null.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();

        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);

            // BOOK
            if (FragmentTabs.showFeaturedTab) {
                bookFragment = new CategoryFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(bookFragment);

                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.featured));
            }

            // MAGAZINE
            if (FragmentTabs.showFeaturedMagazineTab || FragmentTabs.showFeaturedNewspaperTab) {
                magazineFragment = new CategoryFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(magazineFragment);

                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.magazine));
            }

            // AUDIO BOOK
            if (FragmentTabs.showFeaturedAudioTab) {
                audioFragment = new AudioWidgetFragment(ContentType.AUDIO.getIntValue(), host);
                fragments.add(audioFragment);

                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.audio_book));
            }

            // DISNEY BOOK
            if (FragmentTabs.showDisneyTab) {
                disneyFragment = new CategoryFragment(ContentType.DISNEYBOOK.getIntValue(), host);
                fragments.add(disneyFragment);

                titles.add(getResources().getString(ResourceIds.StringIds.disney_book));
            }

            // NOVEL
            if (FragmentTabs.showNovelTab) {
                novelFragment = new CategoryFragment(ContentType.NOVEL.getIntValue(), host);
                fragments.add(novelFragment);

                titles.add(getResources().getString(ResourceIds.StringIds.novel));
            }

            // BROWSE
            if (FragmentTabs.showBrowseTab) {
                if (newspaperFragment == null) {
                    // Reuses an existing browse list, so a second pass here would not create
                    // another one.
                    newspaperFragment = BrowseListFragment.loadCategories();
                }
                fragments.add(newspaperFragment);

                titles.add(getString(ResourceIds.StringIds.browse));
            }

            // Only the book page gets the loading callback; the other pages have no listener
            // attached here.
            if (bookFragment != null) {
                bookFragment.setListener(loadListener);
            }

            // ui code
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);

            tabCount = titles.size();
            // Child pages are managed by this fragment's child FragmentManager. No offscreen limit
            // is set, so the ViewPager default of one page on each side applies.
            adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles, getActivity());
            viewPager.setAdapter(adapter);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Logs the newly selected tab, then notifies the audio page if that is the one
                    // shown.
                    trackPageSelected(position);
                    updateTabState(position);

                    FragmentTabs.getSlidingPanel().c();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            int colorGreen = getActivity().getResources().getColor(ResourceIds.ColorIds.green);
            int colorBlack = getActivity().getResources().getColor(ResourceIds.ColorIds.black);

            tabStrip.setIndicatorColor(colorGreen);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_size));
            tabStrip.setDividerColor(colorBlack);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);

            // Links the strip to the pager after the adapter is set, so the strip can read the
            // page titles.
            tabStrip.setViewPager(viewPager);
        }

        return rootView;
    }

    @Override
    protected void loadInitialData() {

    }

    @Override
    protected String getTrackedScreenName() {
        // Screen name set on the tracker before each hit from trackScreen.
        return "shop";
    }

    public void selectTab(String tabName) {
        // Moves the pager to the tab whose title equals tabName exactly. The loop continues past a
        // match, so with repeated titles the last one wins, and with no match the page is
        // unchanged.
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tabName)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }


    /**
     * Create the loading dialog once
     */
    private void initLoadingDialog() {
        // The null check keeps a single dialog even if onCreate runs again on the same instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    private void showLoading() {
        // Shows the loading dialog with the loading string only while attached, since the text
        // comes from the activity.
        if (getActivity() != null) {
            loadingDialog.showDialog(false, getActivity().getString(ResourceIds.StringIds.loading));
        }
    }

    /**
     * hide current dialog
     */
    private void hideLoading() {
        loadingDialog.dismissDialog();
    }

    /**
     * Calls onTabSelected on the audio page when the selected title equals the audio-book string.
     * audioFragment is non-null whenever that title exists, because the two are added together.
     */
    private void updateTabState(int position) {

        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.audio_book))) {
            audioFragment.onTabSelected();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.top_featured))) {
        }
    }

    /**
     * Maps the selected title to a label: featured sends "book", magazine "magazine", newspaper
     * "newspaper" and audio book "audio". The Disney, novel and browse titles send nothing.
     */
    private void trackPageSelected(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.featured))) {
            trackScreen("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.magazine))) {
            trackScreen("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.newspaper))) {
            trackScreen("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.audio_book))) {
            trackScreen("audio");
        }
    }

    /**
     * Sends one screen-view hit. Dimension 14 holds the following content-flow string, 15 the
     * fixed value "following-list", 6 the tab label, and 10 an empty string. The fragment must be
     * attached to an activity whose application is an AnalyticsApplication.
     */
    private void trackScreen(String label) {
        Tracker mTracker;
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getTrackedScreenName());

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.content_flow_following))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, label)
                .setCustomDimension(10, "")
                .build());
    }

}
