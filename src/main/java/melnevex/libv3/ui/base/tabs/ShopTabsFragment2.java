/*
 * Builds a shop screen of swipeable tabs for book, magazine and audio content, adding each page
 * only when its FragmentTabs flag is set. onCreateView inflates and wires the view once and caches
 * it in rootView, and onResume refreshes whichever page fragments exist. currentPosition follows
 * the selected page. On a page change and in onStop, the audio page's progress is dismissed if it
 * was the page showing, and onStop also stops and resets the shared SamplePlayer. Pages are told
 * apart by comparing adapter titles with string resources, both in selectTab and for the analytics
 * hit sent on each page change.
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
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.wish.WidgetGridFragment;
import melnevex.libv3.utilities.SamplePlayer;

public class ShopTabsFragment2 extends BaseFragment {

    /**
     * Set to the page count in onCreateView and used as the bound of selectTab's loop, so it is 0
     * and selectTab does nothing until the view has been built.
     */
    int tabCount;
    /**
     * Looked up in onCreateView, so the progress methods must not run before the view is built.
     * hideProgress uses INVISIBLE, which keeps the bar's layout space, while dismissProgress uses
     * GONE, which removes it.
     */
    protected ProgressBar progressBar;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter adapter;
    private View rootView;
    private WidgetGridFragment bookFragment, magazineFragment;
    private AudioListFragment audioFragment;
    private LoadingDialog loadingDialog;
    /**
     * Index of the last selected page, starting at the first page (0). It is updated only after
     * pauseAudioTab has run on the old value.
     */
    private int currentPosition = 0;
    /**
     * Hides the progress bar with GONE when onAction is called.
     */
    private ActionCallback dataLoadListener = new ActionCallback() {
        @Override
        public void onAction() {
            dismissProgress();
        }
    };

    private ShopCallback shopCallback;

    public ShopTabsFragment2() {
    }

    public ShopTabsFragment2(ShopCallback shopCallback) {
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
        FragmentTabs.setToolbarVisible(true);
    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // Uses currentPosition and the adapter, so onStop relies on onCreateView having built the
        // pager.
        pauseAudioTab(currentPosition);
        // Calls stop() and then reset() on the player shared through SamplePlayer, so no sample
        // keeps playing after the shop screen stops.
        SamplePlayer.getInstance().getPlayer().stop();
        SamplePlayer.getInstance().getPlayer().reset();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page fragment exists only if its flag was set when the view was built, hence the
        // null checks.
        if (bookFragment != null) {
            bookFragment.refresh();
        }
        if (magazineFragment != null) {
            magazineFragment.refresh();
        }
        if (audioFragment != null) {
            audioFragment.refresh();
        }
    }

    @Override
    protected void refresh() {

    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These lists are created on every call but are filled and used only when rootView is
        // still null.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tabs, container, false);
            if (FragmentTabs.showFeaturedTab) {
                bookFragment = new WidgetGridFragment(ContentType.BOOK.getIntValue(), shopCallback);
                fragments.add(bookFragment);
                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_book));
            }
            // One magazine page is added when either the magazine or the newspaper flag is set,
            // and it is titled tab_magazine in both cases.
            if (FragmentTabs.showFeaturedMagazineTab
                    || FragmentTabs.showFeaturedNewspaperTab) {
                magazineFragment = new WidgetGridFragment(ContentType.MAGAZINE.getIntValue(),
                        shopCallback);
                fragments.add(magazineFragment);
                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine));
            }
            if (FragmentTabs.showFeaturedAudioTab) {
                audioFragment = new AudioListFragment(ContentType.AUDIO.getIntValue(), shopCallback);
                fragments.add(audioFragment);
                titles.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio));
            }

            progressBar = (ProgressBar) rootView.findViewById(ResourceIds.IdRes.progress_bar);
            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);
            // The limit is set here from titles.size() and again below from fragments.size(). Both
            // lists grow together, so both values equal the page count.
            viewPager.setOffscreenPageLimit(titles.size());
            adapter = new TabPagerAdapter(getFragmentManager(), fragments, titles, getActivity());

            tabCount = titles.size();
            viewPager.setAdapter(adapter);
            int tabColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_color);
            int textColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_text_color);
            tabStrip.setIndicatorColor(tabColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_size));
            tabStrip.setDividerColor(textColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);
            viewPager.setOffscreenPageLimit(fragments.size());

            if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            }
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    trackPage(position);
                    pauseAudioTab(currentPosition);
                    currentPosition = position;
                    FragmentTabs.getSlidingPanel().collapse();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
        return rootView;
    }

    /**
     * Acts only when the page's title is tab_audio. That title is added only together with
     * audioFragment, so audioFragment is non-null whenever the check passes.
     */
    private void pauseAudioTab(int position) {
        if (viewPager.getAdapter().getPageTitle(position)
                .equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio))) {
            audioFragment.dismissProgress();
        }
    }

    /**
     * Moves the pager to every position whose title equals tabName, and leaves the selection
     * unchanged if none matches.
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

    /**
     * Creates the loading dialog lazily, at most once per fragment instance.
     */
    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * Skips showing progress when the fragment has no activity.
     */
    private void showProgressIfAttached() {
        if (getActivity() != null)
            showProgress();
    }

    private void dismissProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Maps the selected page's title to a content-type label. For example, the tab_audio title
     * sends "audio", and a title that matches none of them sends nothing.
     */
    private void trackPage(int position) {
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_book))) {
            trackEvent("book");
        } else if (viewPager.getAdapter().getPageTitle(position)
                .equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine))) {
            trackEvent("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position)
                .equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_newspaper))) {
            trackEvent("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position)
                .equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio))) {
            trackEvent("audio");
        }
    }

    /**
     * Needs an attached activity whose application is an AnalyticsApplication. It sends a screen
     * view with the shop tracking label in custom dimension 14, "following-list" in 15, the
     * content type in 6 and a fixed value in 10.
     */
    private void trackEvent(String contentType) {
        Tracker mTracker =
                ((AnalyticsApplication) getActivity()
                        .getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(
                new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_shop_label))
                        .setCustomDimension(15, "following-list")
                        .setCustomDimension(6, contentType)
                        .setCustomDimension(10, "")
                        .build());
    }
}
