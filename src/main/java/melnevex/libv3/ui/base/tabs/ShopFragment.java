/*
 * Builds the shop's tabbed page of book, magazine and audio-book listings, each added only when
 * its FragmentTabs flag is set, and binds them to a ViewPager through TabPagerAdapter and the
 * child fragment manager. currentPage remembers the last selected position, so leaving the audio
 * tab, either by selecting another page or through onStop, pauses its playback. onStop also stops
 * and resets the shared SamplePlayer and empties the image loader's memory cache. Tabs are told
 * apart by title text for selection, pausing and analytics.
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
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * Shop page
 */
public class ShopFragment extends BaseFragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private View rootView;

    /**
     * Position selected last; it starts at 0 to match the pager's first page and is read by
     * pauseAudioTab in onStop and before each page change.
     */
    private int currentPage = 0;
    private BrowseFragment bookFragment;
    private BrowseFragment magazineFragment;
    /**
     * Non-null exactly when the audio tab was added; pauseAudioTab relies on that pairing.
     */
    private AudioListFragment audioFragment;

    /**
     * Number of tabs actually added; it bounds selectTab's search.
     */
    int tabCount;
    private ShopCallback host;

    public ShopFragment() {
    }

    /**
     * Keeps the callback passed to each child page in onCreateView.
     */
    public ShopFragment(ShopCallback callback) {
        host = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the shared toolbar while started; onStop hides it again.
        FragmentTabs.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // Pauses the audio page if it was the visible one, then stops and resets the shared sample
        // player so no sample keeps playing. This relies on viewPager having been set in
        // onCreateView.
        pauseAudioTab(currentPage);
        SamplePlayer.getInstance().getPlayer().stop();
        SamplePlayer.getInstance().getPlayer().reset();
        ImageLoader.getInstance().clearMemoryCache();

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Allocated on every call but filled only on the first call, while rootView is still null.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);

            // BOOK
            if (FragmentTabs.showFeaturedTab) {
                bookFragment = new BrowseFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(bookFragment);

                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.featured));
            }

            // MAGAZINE
            if (FragmentTabs.showFeaturedMagazineTab || FragmentTabs.showFeaturedNewspaperTab) {
                magazineFragment = new BrowseFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(magazineFragment);

                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.magazine));
            }

            // AUDIO BOOK
            if (FragmentTabs.showFeaturedAudioTab) {
                audioFragment = new AudioListFragment(ContentType.AUDIO.getIntValue(), host);
                fragments.add(audioFragment);

                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.audio_book));
            }

            // ui code
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);

            adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles, getActivity());

            // The offscreen limit equals the tab count, so all pages are kept once created; with 3
            // tabs the limit is 3.
            viewPager.setOffscreenPageLimit(titles.size());
            tabCount = titles.size();
            viewPager.setAdapter(adapter);

            int colorGreen = getActivity().getResources().getColor(ResourceIds.ColorIds.green);
            int colorBlack = getActivity().getResources().getColor(ResourceIds.ColorIds.black);

            tabStrip.setIndicatorColor(colorGreen);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_size));
            tabStrip.setDividerColor(colorBlack);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);

            tabStrip.setViewPager(viewPager);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Order matters: after logging, the old page is paused before currentPage
                    // moves. E.g. going from audio at 2 to featured at 0 calls pauseAudioTab(2),
                    // then sets currentPage to 0. Swapping the two lines would test the new page
                    // instead.
                    trackPageSelected(position);

                    pauseAudioTab(currentPage);
                    currentPage = position;

                    FragmentTabs.getSlidingPanel().c();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        return rootView;
    }

    @Override
    protected void loadInitialData() {

    }

    @Override
    protected String getTrackedScreenName() {
        return "shop";
    }

    /**
     * Pauses audio only when the title at oldPosition is the audio-book string; any other page is
     * left alone.
     */
    private void pauseAudioTab(int oldPosition) {
        if (viewPager.getAdapter().getPageTitle(oldPosition).equals(getActivity().getResources().getString(ResourceIds.StringIds.audio_book))) {
            audioFragment.pauseAudio();
        }
    }

    /**
     * Moves the pager to the tab whose title equals tabName exactly. No match leaves the page
     * unchanged, and repeated titles resolve to the last match.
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
     * Maps the selected title to a label: featured sends "book", magazine "magazine", newspaper
     * "newspaper" and audio book "audio". Any other title sends no hit.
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
     * Sends one screen-view hit. Dimension 14 holds the shop content-flow string, 15 the fixed
     * value "browse", 6 the tab label, and 10 an empty string. The fragment must be attached and
     * its application must be an AnalyticsApplication.
     */
    private void trackScreen(String label) {
        Tracker mTracker;
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getTrackedScreenName());

        mTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.content_flow_shop))
                .setCustomDimension(15, "browse")
                .setCustomDimension(6, label)
                .setCustomDimension(10, "")
                .build());
    }
}
