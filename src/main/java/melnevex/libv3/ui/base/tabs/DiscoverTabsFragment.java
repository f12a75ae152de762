/*
 * Builds the magazine discovery screen: a ViewPager with a PagerSlidingTabStrip whose pages are
 * created once, in onCreateView, in a fixed order (featured always, then top charts, new releases,
 * following and categories, each only when its FragmentTabs flag is set). Tab fragments, titles
 * and subtitles are collected into parallel lists so index i of each refers to the same tab, and
 * TabPagerAdapter serves them to the pager. A page selection runs trackTab, then onTabSelected,
 * then FragmentTabs.onPageChanged; both helpers identify a tab by comparing its page title with a
 * string resource, so titles must be distinct. Start and stop toggle the shared FragmentTabs
 * active flag.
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
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.ui.following.ContentListFragment;
import melnevex.libv3.ui.newrelease.NewReleaseFragment;
import melnevex.libv3.ui.topseller.TopSellerFragment;
import melnevex.libv3.utilities.ResourceUtils;

public class DiscoverTabsFragment extends BaseFragment {
    /**
     * Number of tabs actually built; stays 0 until onCreateView runs, so selectTab does nothing
     * before then.
     */
    int tabCount;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View rootView;
    /**
     * Always created, and always the first page.
     */
    private MagazineFeaturedFragment featuredTab;
    /**
     * Optional tabs: each stays null when its FragmentTabs flag was off at view creation, which
     * onResume checks before calling into it.
     */
    private CategoryFragment categoriesTab;
    private ContentListFragment magazineTab;
    private NewReleaseFragment newReleaseTab;
    private TopSellerFragment topChartsTab;
    /**
     * Passed unchanged to every tab fragment; null when the no-argument constructor is used.
     */
    private ShopCallback host;


    /**
     * Leaves host null, so tabs built afterwards receive a null callback.
     */
    public DiscoverTabsFragment() {
    }

    public DiscoverTabsFragment(ShopCallback host) {
        this.host = host;
    }
    //////////////////////
    //LIFE CYCLE
    //////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the shared FragmentTabs state active while this screen is started; onStop clears
        // it before the superclass stops.
        FragmentTabs.setActive(true);
    }


    @Override
    public void onStop() {
        FragmentTabs.setActive(false);
        // Drops the image loader's in-memory bitmaps once the screen is hidden, trading reload
        // work for memory.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so a null tab here means its flag was off; existing
        // categories and following tabs are refreshed on every resume, not only when selected.
        if (categoriesTab != null)
            categoriesTab.onSelected();

        if (magazineTab != null) {
            magazineTab.refreshContent();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> tabs;
        ArrayList<Fragment> fragments;
        Resources resources;
        ArrayList<String> subtitles;
        // The view and its tabs are built only on the first call; later calls reuse the cached
        // view and the same tab fragments.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);
            tabs = new ArrayList<>();
            fragments = new ArrayList<>();
            resources = ResourceUtils.getResources(getActivity());
            subtitles = new ArrayList<>();

            // Unconditional, so featured is always at position 0.
            featuredTab = new MagazineFeaturedFragment(host);
            fragments.add(featuredTab);
            tabs.add(resources.getString(ResourceIds.StringIds.tab_featured));
            subtitles.add(resources.getString(ResourceIds.StringIds.subtitle_featured));

            // Each optional tab appends to all three lists in one step, keeping fragments, titles
            // and subtitles aligned; e.g. with top charts off and new releases and following on,
            // following sits at position 2.
            if (FragmentTabs.topChartsEnabled) {
                topChartsTab = new TopSellerFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(topChartsTab);
                tabs.add(resources.getString(ResourceIds.StringIds.tab_top_charts));
                subtitles.add(resources.getString(ResourceIds.StringIds.subtitle_top_charts));
            }
            if (FragmentTabs.newReleaseEnabled) {
                newReleaseTab = new NewReleaseFragment(ContentType.MAGAZINE.getIntValue(),host);
                fragments.add(newReleaseTab);
                tabs.add(resources.getString(ResourceIds.StringIds.tab_new_release));
                subtitles.add(resources.getString(ResourceIds.StringIds.subtitle_new_release));
            }

            if (FragmentTabs.followingEnabled) {
                magazineTab = new ContentListFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(magazineTab);
                tabs.add(resources.getString(ResourceIds.StringIds.tab_following));
                subtitles.add(resources.getString(ResourceIds.StringIds.subtitle_following));
            }


            if (FragmentTabs.categoriesEnabled) {
                categoriesTab = new CategoryFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(categoriesTab);
                tabs.add(resources.getString(ResourceIds.StringIds.tab_categories));
                subtitles.add(resources.getString(ResourceIds.StringIds.subtitle_categories));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);
            // The adapter takes its page count from the title list, so it equals tabs.size().
            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments, tabs, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the tab count keeps every page alive instead of letting the pager
            // destroy tabs far from the current one.
            viewPager.setOffscreenPageLimit(tabs.size());
            tabCount = tabs.size();

            int tabsColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_color);
            int tabsIndicatorColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator_color);
            tabStrip.setIndicatorColor(tabsColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_dimen));
            tabStrip.setDividerColor(tabsIndicatorColor);
            // Loads the font from app assets; style 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);
            // The listener is registered on the tab strip, which is bound to the pager above and
            // forwards its page events; per selection the order is analytics, tab-specific
            // refresh, then the FragmentTabs notification.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    trackTab(position);
                    onTabSelected(position);
                    FragmentTabs.getInstance().onPageChanged();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Subtitles were added in the same order as tabs, so subtitle i belongs to tab i.
            AppUtils.setupTabSubtitles(viewPager, subtitles, tabStrip);
            return rootView;
        }
        return rootView;
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected String getScreenName() {

        // Screen name that trackScreen sets on the tracker before each hit.
        return "shop";
    }

    /**
     * Selects the tab whose page title equals title; the loop does not break, so with duplicate
     * titles the last match wins, and an unknown title leaves the selection unchanged.
     */
    public void selectTab(String title) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(title) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }


    /**
     * method for handle Tab that selected by user.
     *
     * @param position of Tab that selected.
     */

    private void onTabSelected(int position) {
        // Compares the adapter's title with the current resource strings; the categories tab
        // re-runs its selection logic and the following tab reloads its content.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {

            categoriesTab.onSelected();

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {

            magazineTab.refreshContent();

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {

        }
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    private void trackTab(int position) {
        // Maps the selected title to an analytics label, e.g. position 0 always carries the
        // featured title and sends "featured"; a title matching no branch sends nothing.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
            trackScreen("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
            trackScreen("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release))) {
            trackScreen("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_following))) {
            trackScreen("following-list");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            trackScreen("categories");
        }
    }

    private void trackScreen(String choice) {
        // The application must be an AnalyticsApplication or this cast throws.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        // The hit carries the discover group string, the chosen tab label at index 15 and a fixed
        // "magazine" value; ShopTabsFragment fills the same indices differently.
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_discover_group))
                .setCustomDimension(15, choice)
                .setCustomDimension(6, "magazine")
                .setCustomDimension(10, "")
                .build());
    }

}
