/*
 * Builds a tabbed page of Disney-book content. On the first call, onCreateView inflates the
 * tab-pager layout and fills parallel lists of child pages, titles and subtitles according to the
 * static flags in FragmentTabs. It then binds them to a ViewPager through TabPagerAdapter and a
 * PagerSlidingTabStrip. Tabs are later told apart only by their title text, so selectTab,
 * trackPageSelected and updateTabState all compare adapter page titles with string resources. Each
 * page selection sends an analytics screen view and, for the categories tab, refreshes that page.
 * onStart and onStop show and hide the shared toolbar.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Resources;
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
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.feature.disney.DisneyFeaturedFragment;
import melnevex.libv3.ui.newrelease.NewReleaseFragment;
import melnevex.libv3.ui.topseller.TopSellerFragment;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * Discover page
 */
public class DiscoverFragment extends BaseFragment {
    /**
     * View references assigned once inside onCreateView; they stay null until the view is first
     * built, and the tracking and tab-state methods rely on that having happened.
     */
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    /**
     * Cached inflated layout; while it is non-null, onCreateView returns it without rebuilding the
     * tabs or child pages.
     */
    private View rootView;

    /**
     * Child pages; each stays null when its FragmentTabs flag was off at view creation, which is
     * why onResume checks categoriesFragment for null.
     */
    private DisneyFeaturedFragment featuredFragment;
    private CategoryFragment categoriesFragment;
    private NewReleaseFragment newReleaseFragment;
    private TopSellerFragment topSellerFragment;

    /**
     * Number of tabs actually added, bounding the title search in selectTab; it is 0 before
     * onCreateView runs, so selectTab then does nothing.
     */
    int tabCount;
    /**
     * Callback passed to every child page constructor; null when the no-argument constructor was
     * used.
     */
    private ShopCallback host;

    public DiscoverFragment() {
    }

    /**
     * Keeps the callback that onCreateView later hands to each child page.
     */
    public DiscoverFragment(ShopCallback host) {
        this.host = host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the shared toolbar while this page is started; onStop hides it again, so the two
        // calls stay paired.
        FragmentTabs.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        // Hides the toolbar and drops cached bitmaps before the base class stops, freeing image
        // memory while the page is not visible.
        FragmentTabs.setToolbarVisible(false);

        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-fetches categories each time the page returns to the foreground; the page is null
        // when the categories tab was disabled or the view was never built.
        if (categoriesFragment != null) {
            categoriesFragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the page only once; later calls return the cached rootView, with its pager and
        // child pages, unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);

            // titles, subTitles and fragments are filled in the same order, so index i in each
            // describes the same tab; e.g. with only showTopSellerTab on, index 0 is featured and
            // index 1 is top seller.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();

            // Titles and subtitles come from the Resources that ResourceUtils returns for the
            // activity, while the colours below come from the activity's own resources.
            Resources getResources = ResourceUtils.getResources(getActivity());

            ArrayList<String> subTitles = new ArrayList<>();
            //TOP FEATURED
            featuredFragment = new DisneyFeaturedFragment(host);
            // The featured tab is added unconditionally, so the pager always has at least one
            // page.
            fragments.add(featuredFragment);

            titles.add(getResources.getString(ResourceIds.StringIds.top_featured));
            subTitles.add(getResources.getString(ResourceIds.StringIds.top_featured_subtitle));

            // TOP SELLER
            if (FragmentTabs.showTopSellerTab) {
                topSellerFragment = new TopSellerFragment(ContentType.DISNEYBOOK.getIntValue(), host);
                fragments.add(topSellerFragment);

                titles.add(getResources.getString(ResourceIds.StringIds.top_seller));
                subTitles.add(getResources.getString(ResourceIds.StringIds.top_seller_subtitle));
            }

            // NEW RELEASE
            if (FragmentTabs.showCategoryTab) {
                newReleaseFragment = new NewReleaseFragment(ContentType.DISNEYBOOK.getIntValue(), host);
                fragments.add(newReleaseFragment);

                titles.add(getResources.getString(ResourceIds.StringIds.new_release));
                subTitles.add(getResources.getString(ResourceIds.StringIds.new_release_subtitle));
            }

            // CATEGORY
            if (FragmentTabs.showBrowseTab) {
                categoriesFragment = new CategoryFragment(ContentType.DISNEYBOOK.getIntValue(), host);
                fragments.add(categoriesFragment);

                titles.add(getResources.getString(ResourceIds.StringIds.categories));
                subTitles.add(getResources.getString(ResourceIds.StringIds.categories_subtitle));
            }

            // ui code
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);

            adapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());
            viewPager.setAdapter(adapter);

            // The offscreen limit equals the tab count, so every page is kept once created; with 4
            // tabs the limit is 4.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();
            int colorGreen = getActivity().getResources().getColor(ResourceIds.ColorIds.green);
            int colorBlack = getActivity().getResources().getColor(ResourceIds.ColorIds.black);

            tabStrip.setIndicatorColor(colorGreen);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_size));
            tabStrip.setDividerColor(colorBlack);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            // Links the strip to the pager; the listener below is then registered on the strip,
            // which forwards the pager's page events to it.
            tabStrip.setViewPager(viewPager);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Logs the newly selected tab, then refreshes the categories page if that is
                    // the one shown.
                    trackPageSelected(position);
                    updateTabState(position);

                    FragmentTabs.getSlidingPanel().c();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //recustom tab menu
            AppUtils.setTabMenu(viewPager, subTitles, tabStrip);
        }


        return rootView;
    }

    @Override
    protected void loadInitialData() {

    }

    @Override
    protected String getTrackedScreenName() {
        // Screen name set on the tracker before every hit sent from trackScreen.
        return "shop";
    }

    /**
     * Moves the pager to the tab whose title equals tabName exactly. With no match the current
     * page stays. The loop does not stop at a match, so if titles repeat, the last match wins.
     */
    public void selectTab(String tabName) {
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
     * Refreshes the categories page when the selected title equals the categories string. Any
     * other title leads to no action.
     */
    private void updateTabState(int position) {

        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.categories))) {
            categoriesFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.shelf))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.top_featured))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.top_seller))) {
        }
    }

    /**
     * Maps the selected tab's title to an analytics label, e.g. the top-seller title sends
     * "top-charts". Titles without a label send no hit.
     */
    private void trackPageSelected(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.top_featured))) {
            trackScreen("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.top_seller))) {
            trackScreen("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.new_release))) {
            trackScreen("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.shelf))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.categories))) {
            trackScreen("categories");
        }
    }

    /**
     * Sends one screen-view hit. Dimension 14 holds the discover content-flow string, 15 the tab
     * label, 6 the fixed value "book", and 10 an empty string. The fragment must be attached, and
     * its application must be an AnalyticsApplication for the cast to succeed.
     */
    private void trackScreen(String label) {
        Tracker mTracker;
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getTrackedScreenName());

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.content_flow_discover))
                .setCustomDimension(15, label)
                .setCustomDimension(6, "book")
                .setCustomDimension(10, "")
                .build());
    }
}
