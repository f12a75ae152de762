/*
 * Builds the following screen: a pager with a book list tab and a magazine list tab, both
 * ContentListFragment instances, each added in that order only when its FragmentTabs flags allow
 * it. Fragments and titles go into parallel lists read by TabPagerAdapter, and the built view is
 * cached so the tabs are created once per fragment instance. Both lists are refreshed on every
 * resume and again when their tab is selected; a selection also sends an analytics hit and then
 * calls FragmentTabs.onPageChanged. Tabs are identified by comparing page titles with string
 * resources.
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
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.following.ContentListFragment;

public class ShopTabsFragment extends BaseFragment {
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_MAGAZINE = 2;
    public static final int TYPE_NEWSPAPER = 3;
    public static final int TYPE_AUDIO = 4;

    public static final String ALL_TITLE = "ALL";
    public static final String CATEGORIES_TITLE = "Categories";
    public static final String AUTHOR_TITLE = "Author";
    public static final String PUBLISHER_TITLE = "Publisher";


    public static final String ALL_KEY = "all";
    public static final String CATEGORY_KEY = "category";
    public static final String AUTHOR_KEY = "author";
    public static final String PUBLISHER_KEY = "publisher";

    /**
     * Tabs actually built, 0 to 2; selectTab iterates only this many, so it does nothing before
     * onCreateView.
     */
    int pageCount;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View rootView;
    private ContentListFragment bookTab;
    private ContentListFragment magazineTab;

    /**
     * Created in onCreate; hideLoading dismisses it without a null check.
     */
    private LoadingDialog loadingDialog;
    /**
     * Dismisses the loading dialog whenever its onAction is invoked.
     */
    private ActionCallback refreshListener = new ActionCallback() {
        @Override
        public void onAction() {
            hideLoading();
        }
    };
    private ShopCallback host;


    public ShopTabsFragment() {
    }

    /**
     * host is handed to both tabs; the no-argument constructor leaves it null.
     */
    public ShopTabsFragment(ShopCallback host) {
        this.host = host;
    }
    //////////////////////
    //LIFE CYCLE
    //////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached by onCreate, so the dialog gets a non-null context.
        ensureDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentTabs.setActive(true);
    }


    @Override
    public void onStop() {
        FragmentTabs.setActive(false);
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists reload on every resume when they exist; a null field means its flag was off
        // when the view was built.
        if (bookTab != null)
            bookTab.refreshContent();
        if (magazineTab != null)
            magazineTab.refreshContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ArrayList<String> tabs = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Built once; later calls return the cached view holding the same tabs.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);
            if (FragmentTabs.bookEnabled) {
                bookTab = new ContentListFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(bookTab);
                tabs.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_book));
            }
            // The magazine tab appears if either flag is set; e.g. books off and
            // followMagazineEnabled on gives a single tab at position 0.
            if (FragmentTabs.magazineEnabled || FragmentTabs.followMagazineEnabled) {
                magazineTab = new ContentListFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(magazineTab);
                tabs.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);
            // A limit equal to the tab count keeps both pages alive.
            viewPager.setOffscreenPageLimit(tabs.size());
            pageCount = tabs.size();
            // Uses this fragment's own fragment manager, not the child manager, for the tab
            // fragments.
            pagerAdapter = new TabPagerAdapter(getFragmentManager(), fragments, tabs, getActivity());
            viewPager.setAdapter(pagerAdapter);

            int tabsColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_color);
            int tabsIndicatorColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator_color);

            tabStrip.setIndicatorColor(tabsColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_dimen));
            tabStrip.setDividerColor(tabsIndicatorColor);
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);


            // Registered on the tab strip, which forwards the bound pager's events; per selection
            // the order is analytics, list refresh, then the FragmentTabs notification.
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


        }
        return rootView;
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected String getScreenName() {

        return "shop";
    }

    /**
     * public method for select Tab.
     *
     * @param title of Tab
     */

    public void selectTab(String title) {
        // The last tab whose title equals title is selected; no match leaves the selection
        // unchanged.
        for (int i = 0; i < pageCount; i++) {
            if (viewPager.getAdapter().getPageTitle(i).equals(title) && viewPager != null) {
                viewPager.setCurrentItem(i);
            }
        }
    }


    private void ensureDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    private void showLoading() {
        // Skips showing while detached, since the message string comes from the activity.
        if (getActivity() != null)
            loadingDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading_message));
    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * method for handle Tab that selected by user.
     *
     * @param position of Tab that selected.
     */

    private void onTabSelected(int position) {
        // Selecting a tab reloads its list in addition to the reload in onResume, so switching
        // tabs requests fresh content.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_book))) {
            bookTab.refreshContent();
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine))) {
            magazineTab.refreshContent();
        }
    }


    @Override
    public void update(Observable observable, Object o) {


    }

    private void trackTab(int position) {
        // Maps the selected title to a content label, e.g. the magazine tab sends "magazine"; a
        // title matching no branch sends no hit.
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_book))) {
            trackScreen("book");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine))) {
            trackScreen("magazine");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_newspaper))) {
            trackScreen("newspaper");
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio))) {
            trackScreen("audio");
        }
    }

    private void trackScreen(String choice) {
        // The application must be an AnalyticsApplication or this cast throws.
        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        // Unlike the discover screen, index 15 is fixed to "following-list" and the content label
        // goes in index 6, under the following group string.
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.tracking_following_group))
                .setCustomDimension(15, "following-list")
                .setCustomDimension(6, choice)
                .setCustomDimension(10, "")
                .build());
    }

}
