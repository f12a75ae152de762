/*
 * Hosts the book shop tabs. It builds the tab fragments once and pages them in a ViewPager under a
 * PagerSlidingTabStrip. On each page change it sends an analytics screen view, refreshes the newly
 * selected tab if it is categories or following, and collapses the sliding panel. Featured is
 * always first; top charts, new release, following and categories are added in that order when
 * their FragmentTabs flags are set. Tabs are found by comparing page titles with string resources,
 * since positions depend on which flags are on, and no current-page index is kept.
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
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.BaseFragment;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.feature.book.BookFeatureFragment;
import melnevex.libv3.ui.newrelease.NewReleaseFragment;
import melnevex.libv3.ui.topseller.TopSellerFragment;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * For Book Contents Tab
 * Tabs used : Featured , Categories, New Release , Top seller , Following
 */
public class BookTabsFragment extends BaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private ShopCallback host;
    private View rootView;

    // Tabs
    private BookFeatureFragment featuredFragment;
    private CategoryFragment categoriesFragment;
    private NewReleaseFragment newReleaseFragment;
    private TopSellerFragment topSellerFragment;
    /**
     * Stays null unless showFollowTab was set when the tabs were built.
     */
    private FollowingFragment followingFragment;

    /**
     * Number of tabs actually built; it is the loop bound in selectTab.
     */
    int tabCount;

    public BookTabsFragment() {
    }

    /**
     * host is passed to every tab fragment created in onCreateView; the no-argument constructor
     * leaves it null.
     */
    public BookTabsFragment(ShopCallback listener) {
        this.host = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar is visible while this fragment is started and hidden again in onStop.
        FragmentTabs.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // Clears the shared image loader's memory cache each time the fragment stops.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each of these is non-null only when its tab was built, so only existing tabs are
        // refreshed on resume.
        if (categoriesFragment != null) {
            categoriesFragment.refresh();
        }

        if (followingFragment != null) {
            followingFragment.refresh();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Builds the tabs only on the first call; later calls return the cached view as is.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_shop_tabs, container, false);

            // The three lists grow in step, so index i in each describes the same tab for the
            // adapter and setupTabTags.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();
            Resources resources = ResourceUtils.getResources(getActivity());
            ArrayList<String> tags = new ArrayList<>();

            featuredFragment = new BookFeatureFragment(host);
            fragments.add(featuredFragment);
            titles.add(resources.getString(R.string.tab_featured));
            tags.add(resources.getString(R.string.tag_featured));
            if (FragmentTabs.showBannerTab) {
                topSellerFragment = new TopSellerFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(topSellerFragment);
                titles.add(resources.getString(R.string.tab_top_charts));
                tags.add(resources.getString(R.string.tag_top_charts));
            }
            if (FragmentTabs.showCategoryTab) {
                newReleaseFragment = new NewReleaseFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(newReleaseFragment);
                titles.add(resources.getString(R.string.tab_new_release));
                tags.add(resources.getString(R.string.tag_new_release));
            }
            // For example, with all four flags on the order is Featured 0, Top Charts 1, New
            // Release 2, Following 3 and Categories 4, and tabCount is 5.
            if (FragmentTabs.showFollowTab) {
                followingFragment = new FollowingFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(followingFragment);
                titles.add(resources.getString(R.string.tab_following));
                tags.add(resources.getString(R.string.tag_following));
            }
            if (FragmentTabs.showBrowseTab) {
                categoriesFragment = new CategoryFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(categoriesFragment);
                titles.add(resources.getString(R.string.tab_categories));
                tags.add(resources.getString(R.string.tag_categories));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());

            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the tab count, so no tab page is destroyed while
            // switching.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();

            int color = getActivity().getResources().getColor(R.color.tab_primary);
            int secondary_color = getActivity().getResources().getColor(R.color.tab_secondary);

            tabStrip.setIndicatorColor(color);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.tab_strip_size));
            tabStrip.setDividerColor(secondary_color);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);
            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    /**For track page view***/
                    trackPageView(arg0);
                    // Refreshes the page just selected, not the one being left.
                    refreshTab(arg0);
                    FragmentTabs.getSlidingPanel().collapse();
                }

                @Override
                public void onPageScrolled(
                        int arg0,
                        float arg1,
                        int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            AppUtils.setupTabTags(viewPager, tags, tabStrip);
            return rootView;
        }
        return rootView;
    }

    @Override
    protected void startFragment() {
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /***
     * Select Tab using tab's name
     * @param pName of tab
     */
    public void selectTab(String pName) {

        // Each matching title calls setCurrentItem, so the last match wins; no match leaves the
        // current page.
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(pName)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    private void refreshTab(int index) {
        // Only categories and following are refreshed; the featured and top charts branches do
        // nothing, and other titles fall through.
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_categories))) {
            categoriesFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_following))) {
            followingFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    private void trackPageView(int index) {
        // Maps the selected page's title to an analytics label; a page whose title matches none
        // sends no event.
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {
            sendAnalyticsEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {
            sendAnalyticsEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_new_release))) {
            sendAnalyticsEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_following))) {
            sendAnalyticsEvent("following-list");
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_categories))) {
            sendAnalyticsEvent("categories");
        }
    }

    private void sendAnalyticsEvent(String pLable) {
        // Sends a screen view under "shop" with the label in custom dimension 15, the book shop
        // string in 14, "book" in 6 and an empty value in 10.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(R.string.analytics_book_shop))
                        .setCustomDimension(15, pLable)
                        .setCustomDimension(6, "book")
                        .setCustomDimension(10, "")
                        .build()
        );
    }
}
