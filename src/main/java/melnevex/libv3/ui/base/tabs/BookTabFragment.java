/*
 * Builds a swipeable shop screen with one page per content type whose flag is set in FragmentTabs,
 * ordered by the sequence of flag checks in onCreateView. The view hierarchy and the page
 * fragments are created only on the first onCreateView and reused through rootView afterwards.
 * Page selections arrive through the tab strip's listener, which sends an analytics screen view
 * for known titles and tells the audio page when it is left. A loading dialog is created in
 * onCreate and hidden either when the book page fires its loading callback or when the fragment
 * stops.
 */
package melnevex.libv3.ui.base.tabs;

import android.content.res.Configuration;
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
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.ui.audio.topchart.AudioFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.topseller.TopSellerFragment;
import melnevex.libv3.ui.topchart.TopchartFragment;

import static melnevex.libv3.ResourceIds.ColorIds.tab_indicator;
import static melnevex.libv3.ResourceIds.ColorIds.tab_text;
import static melnevex.libv3.ResourceIds.DimenIds.tab_strip_size;
import static melnevex.libv3.ResourceIds.LayoutIds.fragment_tab_pager;
import static melnevex.libv3.ResourceIds.StringIds.analytics_top_charts;
import static melnevex.libv3.ResourceIds.StringIds.loading_message;
import static melnevex.libv3.ResourceIds.StringIds.tab_audio;
import static melnevex.libv3.ResourceIds.StringIds.tab_book;
import static melnevex.libv3.ResourceIds.StringIds.tab_magazine;
import static melnevex.libv3.ResourceIds.StringIds.tab_newspaper;
import static melnevex.libv3.ResourceIds.ViewIds.tab_strip;
import static melnevex.libv3.ResourceIds.ViewIds.view_pager;

public class BookTabFragment extends BaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private View rootView;

    private TopSellerFragment bookFragment;
    private TopSellerFragment magazineFragment;
    private TopSellerFragment newspaperFragment;
    private TopSellerFragment disneyFragment;
    private TopSellerFragment novelFragment;
    private TopchartFragment skillLaneFragment;
    private AudioFragment audioFragment;

    /**
     * Index of the page selected before the current one. It starts at 0 because the pager opens on
     * its first page. onPageSelected reads it before overwriting it, so refreshAudioTab always
     * receives the page being left.
     */
    private int lastPosition = 0;

    /**
     * Count of the set flags among six FragmentTabs switches, recomputed in onCreate; the video
     * flag is not part of this count.
     */
    private int enabledTabCount;

    private LoadingDialog progressHelper;
    /**
     * Handed only to the book page; when it fires, the loading dialog is hidden, which relies on
     * progressHelper having been built in onCreate.
     */
    private ActionCallback loadingListener = new ActionCallback() {

        @Override
        public void onAction() {
            hideLoading();
        }
    };

    /**
     * Forwarded unchanged to the top-seller and audio pages built in onCreateView; it is null when
     * the no-argument constructor is used.
     */
    private ShopCallback shopCallback;

    public BookTabFragment() {
    }

    public BookTabFragment(ShopCallback callback) {
        shopCallback = callback;
    }

    /**
     * Resets enabledTabCount to zero before counting, so running onCreate again does not add to an
     * old total. It then creates the loading dialog while the activity is attached, which
     * hideLoading depends on later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enabledTabCount = 0;

        if (FragmentTabs.showFeaturedTab)
            enabledTabCount++;
        if (FragmentTabs.showFeaturedMagazineTab)
            enabledTabCount++;
        if (FragmentTabs.showFeaturedNewspaperTab)
            enabledTabCount++;
        if (FragmentTabs.showFeaturedAudioTab)
            enabledTabCount++;
        if (FragmentTabs.showNovelTab)
            enabledTabCount++;
        if (FragmentTabs.showDisneyTab)
            enabledTabCount++;
        createProgressHelper();
    }

    /**
     * Asks each existing book, magazine, newspaper and audio page to re-lay itself out before the
     * platform handles the change; pages that were never created are skipped by the null checks.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (bookFragment != null) {
            bookFragment.refreshLayout();
        }
        if (magazineFragment != null) {
            magazineFragment.refreshLayout();
        }
        if (newspaperFragment != null) {
            newspaperFragment.refreshLayout();
        }

        if (audioFragment != null) {
            audioFragment.refreshLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Number of pages, set in onCreateView; it stays 0 until the view is built, so selectTab does
     * nothing before then.
     */
    int tabCount;

    /**
     * Scans every page title and moves the pager to each one equal to the argument, so if several
     * match, the last one wins. Example: with titles book, magazine, audio, passing the audio
     * title selects page 2. Titles are compared exactly as shown on the tabs, so the caller must
     * pass the same resource string.
     */
    public void selectTab(String tab) {
        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(tab) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Fragments and titles are appended in step, so index i in one list belongs to index i in
        // the other; both lists are only used when rootView is still null.
        List<String> titles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();

        // Reusing the cached rootView keeps the pager and its pages from being rebuilt when the
        // platform asks for the view again.
        if (null == rootView) {
            rootView = inflater.inflate(fragment_tab_pager, container,
                    false);
            if (FragmentTabs.showFeaturedTab) {

                bookFragment = new TopSellerFragment(ContentType.BOOK.getIntValue(), shopCallback);
                fragments.add(bookFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_book));
            }
            if (FragmentTabs.showFeaturedMagazineTab) {
                magazineFragment = new TopSellerFragment(ContentType.MAGAZINE.getIntValue(), shopCallback);

                fragments.add(magazineFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_magazine));
            }
            if (FragmentTabs.showFeaturedNewspaperTab) {
                newspaperFragment = new TopSellerFragment(ContentType.NEWSPAPER.getIntValue(), shopCallback);
                fragments.add(newspaperFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_newspaper));
            }
            if (FragmentTabs.showFeaturedAudioTab) {
                audioFragment = new AudioFragment(ContentType.AUDIO.getIntValue(), shopCallback);
                fragments.add(audioFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_audio));
            }
            if (FragmentTabs.showDisneyTab) {
                disneyFragment = new TopSellerFragment(ContentType.DISNEYBOOK.getIntValue(), shopCallback);
                fragments.add(disneyFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_disney));
            }
            if (FragmentTabs.showNovelTab) {
                novelFragment = new TopSellerFragment(ContentType.NOVEL.getIntValue(), shopCallback);
                fragments.add(novelFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_novel));
            }
            if (FragmentTabs.showVideoTab) {
                skillLaneFragment = TopchartFragment.newInstance(ContentType.SKILLLANE);
                fragments.add(skillLaneFragment);
                titles.add(getString(melnevex.libv3.ResourceIds.StringIds.tab_video));
            }
            // Only the book page reports loading completion; the other pages get no listener.
            if (bookFragment != null) {
                bookFragment.setLoadingListener(loadingListener);
            }

            tabStrip = (PagerSlidingTabStrip) rootView
                    .findViewById(tab_strip);
            viewPager = (ViewPager) rootView.findViewById(view_pager);
            adapter = new TabPagerAdapter(getFragmentManager(),
                    fragments, titles, getActivity());
            viewPager.setAdapter(adapter);
            // A limit equal to the page count keeps every page alive while off screen, so
            // switching tabs does not recreate them; with four pages the limit is 4.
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

            // Must follow setAdapter, because the strip reads its tab titles from the pager's
            // adapter when it is bound.
            tabStrip.setViewPager(viewPager);

            // The listener is set on the strip rather than on the pager, because the strip keeps
            // its own listener on the pager and forwards page events to this one.
            tabStrip.setOnPageChangeListener(
                    new OnPageChangeListener() {

                        // Order matters here: the audio page is notified with the old lastPosition
                        // before it is overwritten. Swapping these two steps would notify the
                        // newly selected page instead of the one being left.
                        @Override
                        public void onPageSelected(int position) {
                            trackPage(position);
                            // Notify the previously shown tab that it was left.
                            refreshAudioTab(lastPosition);
                            lastPosition = position;
                            FragmentTabs.getSlidingPanel().c();
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setToolbarVisible(true);
    }

    /**
     * Reverses onStart by hiding the toolbar, also hides any open loading dialog, then clears the
     * shared image loader's in-memory cache while the screen is not visible.
     */
    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        hideLoading();
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }


    /**
     * The null check keeps a second call from replacing an existing dialog; this must run while
     * attached, since it needs getActivity().
     */
    private void createProgressHelper() {
        if (progressHelper == null)
            progressHelper = new LoadingDialog(getActivity());
    }

    /**
     * Skips the dialog when the fragment is detached, because the message string is read through
     * the activity.
     */
    private void showLoading() {
        if (getActivity() != null)
            progressHelper.showProgress(
                    false,
                    getActivity().getString(
                            loading_message));
    }

    private void hideLoading() {
        progressHelper.hideProgress();

    }

    /**
     * Checks by title whether the given page is the audio page and, if it is, tells audioFragment
     * it was deselected. audioFragment is set whenever the audio title exists, because both are
     * added under the same flag.
     */
    private void refreshAudioTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_audio))) {
            audioFragment.onDeselected();
        }
    }

    @Override
    public void update(Observable observable, Object data) {

    }


    /**
     * Maps the selected page's title to an analytics label of book, magazine, newspaper or audio;
     * pages with any other title send no hit.
     */
    private void trackPage(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_book))) {
            trackEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_magazine))) {
            trackEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_newspaper))) {
            trackEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(tab_audio))) {
            trackEvent("audio");
        }
    }

    /**
     * Sends a screen-view hit through the application's app tracker, so the application must be an
     * AnalyticsApplication or the cast fails. The screen name comes from getScreenName. The page
     * label goes into custom dimension 6, while dimension 15 is fixed to top-charts for this
     * screen.
     */
    private void trackEvent(String label) {
        Tracker t = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        t.setScreenName(getScreenName());
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(analytics_top_charts))
                .setCustomDimension(15, "top-charts")
                .setCustomDimension(6, label)
                .setCustomDimension(10, "").build());
    }

}
