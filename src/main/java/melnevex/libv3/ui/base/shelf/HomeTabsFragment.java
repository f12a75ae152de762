/*
 * Builds a home screen of swipeable tabs: a featured-courses page every time the view is built,
 * plus top-charts and categories pages when static flags on FragmentTabs allow them. onCreateView
 * inflates and wires the view only once and caches it in rootView, so later calls return the same
 * view tree, adapter and pages. Tab titles act as keys: selectTab and trackTabView compare the
 * adapter's title at a position with string resources to tell the tabs apart. Selecting a page
 * sends an analytics screen view and collapses the shared sliding panel, and starting or stopping
 * the fragment shows or hides the shared toolbar.
 */
package melnevex.libv3.ui.base.shelf;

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
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.base.tabs.TabPagerAdapter;
import melnevex.libv3.ui.feature.courses.CoursesOnlineFeaturedFragment;
import melnevex.libv3.ui.skilllane2.SkillLaneListFragment;
import melnevex.libv3.ui.newrelease.NewReleaseFragment;
import melnevex.libv3.ui.topchart.TopchartFragment;
import melnevex.libv3.utilities.ResourceUtils;

public class HomeTabsFragment extends BaseFragment {

    /**
     * Set to the page count in onCreateView and used as the bound of selectTab's loop, so it is 0
     * and selectTab does nothing until the view has been built.
     */
    int tabCount;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter adapter;
    private View rootView;
    private ShopCallback shopCallback;

    /**
     * Held as fields so the featured and categories pages are created only while still null and
     * then reused.
     */
    private CoursesOnlineFeaturedFragment featuredFragment;
    private TopchartFragment topChartsFragment;
    private SkillLaneListFragment categoriesFragment;
    private NewReleaseFragment newReleaseFragment;

    public HomeTabsFragment() {
    }

    public HomeTabsFragment(ShopCallback shopCallback) {
        this.shopCallback = shopCallback;
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar is shown only while this fragment is started; onStop hides it again.
        FragmentTabs.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // Clears the image loader's in-memory bitmap cache when the screen is left, so images
        // loaded for the tab pages are not kept in memory.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void refresh() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view only on the first call. Later calls return the cached rootView, with its
        // pager, adapter and listener already set up.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tabs, container, false);
            // titles and title are parallel lists: titles holds the tab labels for the adapter and
            // title holds the subtitles. Each branch adds to fragments, titles and title together,
            // so index i in each list describes the same page.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();
            Resources res = ResourceUtils.getResources(getActivity());
            ArrayList<String> title = new ArrayList<>();

            if (featuredFragment == null) {
                featuredFragment = CoursesOnlineFeaturedFragment.loadFeatures();
            }
            fragments.add(featuredFragment);
            titles.add(res.getString(ResourceIds.StringIds.tab_featured));
            title.add(res.getString(ResourceIds.StringIds.tab_featured_subtitle));

            // The top-charts page is added only when FragmentTabs.showBannerTab is true, and it
            // gets a new instance each time this branch runs.
            if (FragmentTabs.showBannerTab) {
                topChartsFragment = TopchartFragment.newInstance(ContentType.SKILLLANE);
                fragments.add(topChartsFragment);
                titles.add(res.getString(ResourceIds.StringIds.tab_top_charts));
                title.add(res.getString(ResourceIds.StringIds.tab_top_charts_subtitle));
            }
            if (FragmentTabs.showBrowseTab) {
                if (categoriesFragment == null) {
                    categoriesFragment = SkillLaneListFragment.newInstance();
                }
                fragments.add(categoriesFragment);
                titles.add(res.getString(ResourceIds.StringIds.tab_categories));
                title.add(res.getString(ResourceIds.StringIds.tab_categories_subtitle));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);
            // Page order follows the lists. With both flags true, featured is 0, top charts 1 and
            // categories 2. With only showBrowseTab true, categories is at 1.
            adapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());

            viewPager.setAdapter(adapter);
            // The limit equals the page count, so pages are kept alive rather than destroyed after
            // swiping away. With three pages the limit is 3.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();

            int tabColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_color);
            int textColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_text_color);
            tabStrip.setIndicatorColor(tabColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_size));
            tabStrip.setDividerColor(textColor);
            // Style 0 is Typeface.NORMAL, applied to the font loaded from the app's assets.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);

            // Registered on the tab strip, which forwards pager events to this listener once
            // setViewPager has linked them.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // On each selection the page is tracked first, then checked, and then the
                    // sliding panel is collapsed.
                    trackTabView(position);
                    checkCategoryTab(position);
                    FragmentTabs.getSlidingPanel().collapse();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The subtitle list is passed in the same order as the pages, so each tab gets the
            // subtitle added alongside its title.
            AppUtils.setupTabSubtitles(viewPager, title, tabStrip);
        }
        return rootView;
    }

    /**
     * Moves the pager to every position whose title equals tabName, and leaves the selection
     * unchanged if none matches. Titles are compared with equals, so tabName must be the exact
     * resource string.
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

    private void checkCategoryTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))
                || viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_filter))
                || viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))
                || !viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
        }
    }

    /**
     * Maps the selected page's title to a tracking action by comparing it with the string
     * resources. For example, a title equal to tab_top_charts sends "top-charts". The filter
     * title, or a title that matches none of them, sends nothing.
     */
    private void trackTabView(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
            sendTrackingEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_top_charts))) {
            sendTrackingEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_new_release))) {
            sendTrackingEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_filter))) {
            // this tab is not tracked
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_categories))) {
            sendTrackingEvent("categories");
        }
    }

    private void sendTrackingEvent(String action) {
        // Needs an attached activity whose application is an AnalyticsApplication; otherwise the
        // cast throws a ClassCastException.
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());
        // Sends a screen view with the home tracking label in custom dimension 14, the action in
        // 15 and fixed values in 6 and 10, after the screen name has been set to getScreenName().
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_home_label))
                .setCustomDimension(15, action)
                .setCustomDimension(6, "video")
                .setCustomDimension(10, "")
                .build());
    }

}
