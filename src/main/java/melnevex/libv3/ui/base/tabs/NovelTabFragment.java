/*
 * Builds the novel shop screen as a swipeable pager. A featured page always comes first, followed
 * by top charts when showBannerTab is set, new releases when showCategoryTab is set, and
 * categories when showBrowseTab is set. Titles, fragments and page headers are kept in parallel
 * lists so that index i describes the same page in each. The views are built once and cached in
 * rootView. The categories page is told it is selected both when its tab is chosen and on every
 * resume of this fragment, and each selection sends an analytics screen view labelled by title.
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
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.feature.novel.NovelFeatureFragment;
import melnevex.libv3.ui.newrelease.NewReleaseFragment;
import melnevex.libv3.ui.topseller.TopSellerFragment;
import melnevex.libv3.utilities.ResourceUtils;

import static melnevex.libv3.ResourceIds.ColorIds.tab_indicator;
import static melnevex.libv3.ResourceIds.ColorIds.tab_text;
import static melnevex.libv3.ResourceIds.DimenIds.tab_strip_size;
import static melnevex.libv3.ResourceIds.LayoutIds.fragment_tab_pager;
import static melnevex.libv3.ResourceIds.StringIds.analytics_novel;
import static melnevex.libv3.ResourceIds.StringIds.header_categories;
import static melnevex.libv3.ResourceIds.StringIds.header_featured;
import static melnevex.libv3.ResourceIds.StringIds.header_new_release;
import static melnevex.libv3.ResourceIds.StringIds.header_top_charts;
import static melnevex.libv3.ResourceIds.StringIds.tab_categories;
import static melnevex.libv3.ResourceIds.StringIds.tab_featured;
import static melnevex.libv3.ResourceIds.StringIds.tab_following;
import static melnevex.libv3.ResourceIds.StringIds.tab_new_release;
import static melnevex.libv3.ResourceIds.StringIds.tab_top_charts;
import static melnevex.libv3.ResourceIds.ViewIds.tab_strip;
import static melnevex.libv3.ResourceIds.ViewIds.view_pager;

public class NovelTabFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private View rootView;

    /**
     * These page fields are set only when their flags are on and stay null otherwise; onResume's
     * null check relies on this.
     */
    private NovelFeatureFragment featureFragment;
    private CategoryFragment categoryFragment;
    private NewReleaseFragment newReleaseFragment;
    private TopSellerFragment topSellerFragment;

    private ShopCallback shopCallback;

    public NovelTabFragment() {
    }

    public NovelTabFragment(ShopCallback callback) {
        shopCallback = callback;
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

    /**
     * Calls onSelected on the categories page every time this fragment resumes, whichever tab is
     * showing; the null check covers screens where the categories page was never created.
     */
    @Override
    public void onResume() {
        super.onResume();
           if(categoryFragment != null) {
               categoryFragment.onSelected();
           }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Built only once; later calls return the cached view with its pager and pages intact.
        if (null == rootView) {
            rootView = inflater.inflate(fragment_tab_pager, container,
                    false);

            List<String> titles = new ArrayList<String>();
            List<Fragment> fragments = new ArrayList<Fragment>();
            Resources res = ResourceUtils.getResources(getActivity());

            List<String> pageHeaders = new ArrayList<>();

            // Added unconditionally, so position 0 is always the featured page and the pager is
            // never empty.
            featureFragment = new NovelFeatureFragment(shopCallback);
            fragments.add(featureFragment);
            titles.add(res.getString(tab_featured));
            pageHeaders.add(res.getString(header_featured));

            if (FragmentTabs.showBannerTab) {
                topSellerFragment = new TopSellerFragment(ContentType.NOVEL.getIntValue(), shopCallback);
                fragments.add(topSellerFragment);
                titles.add(res.getString(tab_top_charts));
                pageHeaders.add(res.getString(header_top_charts));
            }

            // The new-release page is gated by showCategoryTab, while the categories page below is
            // gated by showBrowseTab.
            if (FragmentTabs.showCategoryTab) {
                newReleaseFragment = new NewReleaseFragment(ContentType.NOVEL.getIntValue(), shopCallback);
                fragments.add(newReleaseFragment);
                titles.add(res.getString(tab_new_release));
                pageHeaders.add(res.getString(header_new_release));
            }

            if (FragmentTabs.showBrowseTab) {
                categoryFragment = new CategoryFragment(ContentType.NOVEL.getIntValue(), shopCallback);
                fragments.add(categoryFragment);
                titles.add(res.getString(tab_categories));
                pageHeaders.add(res.getString(header_categories));
            }

            tabStrip = (PagerSlidingTabStrip) rootView
                    .findViewById(tab_strip);
            viewPager = (ViewPager) rootView.findViewById(view_pager);
            adapter =new TabPagerAdapter(getFragmentManager(),
                    fragments, titles, getActivity());
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every page alive off screen; with all four
            // pages present the limit is 4.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();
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

            // Registered on the strip, which forwards the pager's page events here; each selection
            // is tracked first and then passed to checkTab.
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

            // Receives headers in the same order as the titles, so header i belongs to page i.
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
     * Moves the pager to each page whose title equals the argument, so the last match wins;
     * tabCount is 0 before the view exists, so early calls do nothing.
     */
    public void selectTab(String tab) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tab) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * categoryFragment is set whenever the categories title is present, because both are added
     * under showBrowseTab. That keeps the onSelected call from running on null.
     */
    private void checkTab(int position) {
        // Only the categories tab is refreshed when selected.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_categories))) {
            categoryFragment.onSelected();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_following))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_featured))) {

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_top_charts))) {
        }
    }

    /**
     * Chooses the label from the selected page's title; the following title and any unmatched
     * title send no hit.
     */
    private void trackPage(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_featured))) {

            trackEvent("featured");

        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_top_charts))) {
            trackEvent("top-charts");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_new_release))) {
            trackEvent("new-release");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_following))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_categories))) {
            trackEvent("categories");
        }
    }

    /**
     * Sends a screen view through the application's app tracker, which requires an
     * AnalyticsApplication. The page label goes into custom dimension 15, and dimension 6 is fixed
     * to book for novel pages.
     */
    private void trackEvent(String label) {
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(analytics_novel))
                .setCustomDimension(15, label)
                .setCustomDimension(6, "book")
                .setCustomDimension(10, "").build());
    }

    @Override
    public void update(Observable observable, Object data) {

    }

}
