/*
 * Builds the newspaper shop screen as a swipeable pager. A featured page always comes first,
 * followed by a top-charts page when FragmentTabs.showBannerTab is set. Titles, fragments and page
 * headers are collected in parallel lists, so index i in each describes the same page, and the
 * headers are passed with the pager and strip to AppUtils.setupPageHeaders. The views are built
 * once and cached in rootView; each page selection sends an analytics screen view labelled by the
 * page title.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.newspaper.NewspaperFeaturedFragment;
import melnevex.libv3.ui.topseller.TopSellerFragment;
import melnevex.libv3.utilities.ResourceUtils;

import static melnevex.libv3.ResourceIds.ColorIds.tab_indicator;
import static melnevex.libv3.ResourceIds.ColorIds.tab_text;
import static melnevex.libv3.ResourceIds.DimenIds.tab_strip_size;
import static melnevex.libv3.ResourceIds.LayoutIds.fragment_tab_pager;
import static melnevex.libv3.ResourceIds.StringIds.analytics_newspaper;
import static melnevex.libv3.ResourceIds.StringIds.header_featured;
import static melnevex.libv3.ResourceIds.StringIds.header_top_charts;
import static melnevex.libv3.ResourceIds.StringIds.tab_categories;
import static melnevex.libv3.ResourceIds.StringIds.tab_featured;
import static melnevex.libv3.ResourceIds.StringIds.tab_following;
import static melnevex.libv3.ResourceIds.StringIds.tab_new_release;
import static melnevex.libv3.ResourceIds.StringIds.tab_top_charts;
import static melnevex.libv3.ResourceIds.ViewIds.tab_strip;
import static melnevex.libv3.ResourceIds.ViewIds.view_pager;

public class NewspaperTabFragment extends BaseFragment {


    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private View rootView;
    private NewspaperFeaturedFragment featureFragment;
    /**
     * Forwarded to both pages; it is null when the no-argument constructor is used.
     */
    private ShopCallback shopCallback;

    private TopSellerFragment topSellerFragment;

    public NewspaperTabFragment(ShopCallback callback) {
        shopCallback = callback;
    }

    public NewspaperTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setToolbarVisible(true);
    }

    /**
     * Hides the toolbar that onStart showed, then clears the shared image loader's in-memory cache
     * while the screen is not visible.
     */
    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Built only once; later calls return the same view with its pager and pages intact.
        if (null == rootView) {
            rootView = inflater.inflate(fragment_tab_pager, container,
                    false);

            List<String> titles = new ArrayList<String>();
            List<Fragment> fragments = new ArrayList<Fragment>();
            List<String> pageHeaders = new ArrayList<String>();
            Resources res = ResourceUtils.getResources(getActivity());
            // Added unconditionally, so the pager always has at least one page and position 0 is
            // always the featured page.
            featureFragment = new NewspaperFeaturedFragment(shopCallback);
            fragments.add(featureFragment);
            titles.add(res.getString(tab_featured));
            pageHeaders.add(res.getString(header_featured));
            if (FragmentTabs.showBannerTab) {
                topSellerFragment = new TopSellerFragment(ContentType.NEWSPAPER.getIntValue(), shopCallback);
                fragments.add(topSellerFragment);
                titles.add(res.getString(tab_top_charts));
                pageHeaders.add(res.getString(header_top_charts));
            }


            tabStrip = (PagerSlidingTabStrip) rootView
                    .findViewById(tab_strip);
            viewPager = (ViewPager) rootView.findViewById(view_pager);
            // The child fragment manager makes the pages belong to this fragment rather than the
            // activity. No offscreen limit is set, so the pager uses its default of one page on
            // each side, which keeps both pages alive when at most two exist.
            adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles,
                    getActivity());
            // Set before selectTab can run against this view; it is 0 until then, which makes
            // selectTab a no-op.
            tabCount = titles.size();
            viewPager.setAdapter(adapter);
            int indicatorColor = getActivity().getResources().getColor(
                    tab_indicator);
            int textColor = getActivity().getResources().getColor(
                    tab_text);

            tabStrip.setIndicatorColor(indicatorColor);
            tabStrip.setIndicatorHeight(getResources()
                    .getDimensionPixelSize(tab_strip_size));
            tabStrip.setDividerColor(textColor);
            tabStrip.setTypeface(Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);

            tabStrip.setViewPager(viewPager);

            // Registered on the strip, which forwards the pager's page events to this listener.
            tabStrip.setOnPageChangeListener(
                    new OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            trackPage(position);

                            checkTab(position);

                            FragmentTabs.getSlidingPanel().c();
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

            AppUtils.setupPageHeaders(viewPager, pageHeaders, tabStrip);
        }
        return rootView;
    }

    int tabCount;

    @Override
    protected void onLoadData() {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Moves the pager to each page whose title equals the argument, so the last match wins; the
     * argument must be the displayed title string.
     */
    public void selectTab(String tab) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tab) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }


    private void checkTab(int position) {
        // These tabs need no action when selected.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_featured))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_top_charts))) {
        }
    }


    /**
     * Chooses the label from the title of the selected page; a title that matches none of the five
     * strings sends no hit.
     */
    private void trackPage(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_featured))) {
            trackEvent("featured");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_top_charts))) {
            trackEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_new_release))) {
            trackEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_following))) {
            trackEvent("following-list");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_categories))) {
            trackEvent("categories");
        }
    }

    /**
     * Sends a screen view through the application's app tracker, which requires an
     * AnalyticsApplication. The page label goes into custom dimension 15, and dimension 6 is fixed
     * to newspaper.
     */
    private void trackEvent(String label) {
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(analytics_newspaper))
                .setCustomDimension(15, label)
                .setCustomDimension(6, "newspaper")
                .setCustomDimension(10, "").build());
    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
