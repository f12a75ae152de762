/*
 * Hosts the audio shop tabs. It builds the tab fragments once and pages them in a ViewPager under
 * a PagerSlidingTabStrip. On each page change it sends an analytics screen view, refreshes the
 * categories tab and tells the page being left that it was deselected. Featured is always first;
 * top charts, new release and categories follow only when the matching FragmentTabs flags are set,
 * and tabs are found by comparing page titles with string resources, since positions depend on
 * those flags. currentPage holds the shown index so that onStop and the next page change can
 * deselect it.
 */
package melnevex.libv3.ui.base.tabs;

import android.app.Activity;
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
import melnevex.libv3.ui.browse.widget.AudioWidgetFragment;
import melnevex.libv3.ui.audio.featured.FeaturedFragment;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audio.topchart.AudioFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.ResourceUtils;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * For Audio Contents Tab
 */
public class AudioTabsFragment extends BaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    private ShopCallback host;
    private View rootView;

    // Tabs
    private FeaturedFragment featuredFragment;
    private AudioWidgetFragment categoriesFragment;
    private AudioNewReleaseFragment newReleaseFragment;
    private AudioFragment topSellerFragment;
    /**
     * Index of the page last shown; onPageSelected updates it only after the old page has been
     * deselected.
     */
    private int currentPage = 0;

    /**
     * Number of tabs actually built, which selectTab uses as its loop bound.
     */
    int tabCount;

    public AudioTabsFragment() {
    }

    /**
     * host is handed to each tab fragment built in onCreateView; the no-argument constructor
     * leaves it null.
     */
    public AudioTabsFragment(ShopCallback listener) {
        this.host = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar is shown while this fragment is started and hidden again in onStop.
        FragmentTabs.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // Tells the page shown at stop time that it is being left, as a page change would.
        refreshTab(currentPage);
        // Stopping and then resetting leaves the shared sample player idle for its next use.
        SamplePlayer.getInstance().getPlayer().stop();
        SamplePlayer.getInstance().getPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set only when the categories tab was built, so that tab is refreshed on each resume when
        // present.
        if (categoriesFragment != null) {
            categoriesFragment.refresh();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Builds everything only on the first call; later calls return the cached view with its
        // existing tabs and listeners.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_shop_tabs, container, false);

            // titles, fragments and tags grow in step, so index i of each describes the same tab;
            // the adapter and setupTabTags rely on that.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Fragment> fragments = new ArrayList<>();
            Resources resources = ResourceUtils.getResources(getActivity());
            ArrayList<String> tags = new ArrayList<>();

            featuredFragment = new FeaturedFragment(host);
            fragments.add(featuredFragment);
            titles.add(resources.getString(R.string.tab_featured));
            tags.add(resources.getString(R.string.tag_featured));
            // For example, with showBannerTab off and the other two flags on, the tabs are
            // Featured 0, New Release 1 and Categories 2, and tabCount is 3.
            if (FragmentTabs.showBannerTab) {
                topSellerFragment = new AudioFragment(ContentType.AUDIO.getIntValue(), host);
                fragments.add(topSellerFragment);
                titles.add(resources.getString(R.string.tab_top_charts));
                tags.add(resources.getString(R.string.tag_top_charts));
            }
            if (FragmentTabs.showCategoryTab) {
                newReleaseFragment = new AudioNewReleaseFragment(ContentType.AUDIO.getIntValue(), host);
                fragments.add(newReleaseFragment);
                titles.add(resources.getString(R.string.tab_new_release));
                tags.add(resources.getString(R.string.tag_new_release));
            }
            if (FragmentTabs.showBrowseTab) {
                categoriesFragment = new AudioWidgetFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(categoriesFragment);
                titles.add(resources.getString(R.string.tab_categories));
                tags.add(resources.getString(R.string.tag_categories));
            }
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());

            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the tab count, so every tab page is kept alive while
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
                    // Order matters: currentPage still holds the old index here, so refreshTab
                    // deselects the page being left before currentPage is overwritten.
                    notifyCategoriesTab(arg0);
                    refreshTab(currentPage);
                    currentPage = arg0;
                    // Every page change collapses the sliding panel.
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


    // Notifies the tab at the given index that it is being left.
    private void refreshTab(int index) {
        // Matched by title, so the right fragment is found whatever position the flags gave it;
        // the categories tab and unmatched titles get no call.
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {
            featuredFragment.onTabDeselected();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_top_charts))) {
            topSellerFragment.onTabDeselected();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_new_release))) {
            newReleaseFragment.onTabDeselected();
        }
    }

    /***
     * Select Tab using tab's name
     * @param pName of tab
     */
    public void selectTab(String pName) {

        // Every page whose title equals pName is selected in turn, so with duplicate titles the
        // last match wins; no match leaves the page unchanged.
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(pName)) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    private void notifyCategoriesTab(int index) {
        // Refreshes categories when its tab is selected; the featured branch does nothing.
        if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_categories))) {
            categoriesFragment.refresh();
        } else if (viewPager.getAdapter().getPageTitle(index).equals(getActivity().getResources().getString(R.string.tab_featured))) {

        }
    }

    private void trackPageView(int index) {
        // Maps the selected page's title to an analytics label; a title with no match sends
        // nothing.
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
        // Sends a screen view under the "shop" screen name on the app tracker, with the label in
        // custom dimension 15, the audio shop string in 14, "audio" in 6 and an empty value in 10.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication())
                .getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(R.string.analytics_audio_shop))
                        .setCustomDimension(15, pLable)
                        .setCustomDimension(6, "audio")
                        .setCustomDimension(10, "")
                        .build()
        );
    }
}
