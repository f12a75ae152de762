/*
 * Builds a pager of media lists: book, magazine and audio tabs, each added in that order only when
 * its FragmentTabs flag is set, and served through TabPagerAdapter. Unlike the discover and shop
 * tab screens, it hosts the tab fragments in its child fragment manager and sends no analytics
 * hits. The view and tabs are created once and cached in rootView; a page selection runs
 * onTabSelected and then FragmentTabs.onPageChanged, while start and stop toggle the shared
 * FragmentTabs active flag. A loading dialog is created in onCreate for showLoading and
 * hideLoading.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ActionCallback;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.media.MediaListFragment;

public class MediaTabsFragment extends Fragment {
    /**
     * Tabs actually built; 0 before onCreateView, which makes selectTab a no-op until then.
     */
    int tabCount;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View rootView;
    private MediaListFragment bookTab;
    private MediaListFragment magazineTab;
    private AudioListFragment audioTab;
    /**
     * Created in onCreate; hideLoading calls it without a null check, so onCreate must have run
     * first.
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


    public MediaTabsFragment() {
    }

    /**
     * host is handed to every tab; the no-argument constructor leaves it null.
     */
    public MediaTabsFragment(ShopCallback host) {
        this.host = host;
    }
    //////////////////////
    //LIFE CYCLE
    //////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached by onCreate, so the dialog gets a non-null context here.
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
        // Drops the image loader's in-memory cache on stop, after clearing the active flag.
        ImageLoader.getInstance().clearMemoryCache();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Allocated on every call but filled only when the view is first built.
        ArrayList<String> tabs = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_tab_pager, container, false);
            // Each enabled tab appends a fragment and its title in one step, keeping both lists
            // aligned; e.g. with books off, the magazine tab is position 0.
            if (FragmentTabs.bookEnabled) {
                bookTab = new MediaListFragment(ContentType.BOOK.getIntValue(), host);
                fragments.add(bookTab);
                tabs.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_book));
            }
            if (FragmentTabs.magazineEnabled) {
                magazineTab = new MediaListFragment(ContentType.MAGAZINE.getIntValue(), host);
                fragments.add(magazineTab);
                tabs.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_magazine));
            }
            if (FragmentTabs.audioEnabled) {
                audioTab = new AudioListFragment(ContentType.AUDIO.getIntValue(), host);
                fragments.add(audioTab);
                tabs.add(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio));
            }

            tabStrip = (PagerSlidingTabStrip) rootView.findViewById(ResourceIds.IdRes.tab_strip);
            viewPager = (ViewPager) rootView.findViewById(ResourceIds.IdRes.view_pager);
            // A limit equal to the tab count keeps all pages alive.
            viewPager.setOffscreenPageLimit(tabs.size());
            tabCount = tabs.size();
            // The child fragment manager ties the tab fragments' lifecycle to this fragment.
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabs, getActivity());
            viewPager.setAdapter(pagerAdapter);
            // Registered on the tab strip, which forwards page events from the pager it is bound
            // to below.
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    onTabSelected(position);
                    FragmentTabs.getInstance().onPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            int tabsColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_color);
            int tabsIndicatorColor = getActivity().getResources().getColor(ResourceIds.ColorIds.tab_indicator_color);

            tabStrip.setIndicatorColor(tabsColor);
            tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(ResourceIds.DimenIds.tab_strip_dimen));
            tabStrip.setDividerColor(tabsIndicatorColor);
            // Style 0 is Typeface.NORMAL.
            tabStrip.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"), 0);
            tabStrip.setViewPager(viewPager);


        }
        return rootView;
    }

    /**
     * public method for select Tab.
     *
     * @param title of Tab
     */

    public void selectTab(String title) {
        // Checks every built tab; the last tab with a matching title is selected, and no match
        // changes nothing.
        for (int i = 0; i < tabCount; i++) {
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
        // the selected tab needs no further action here
        if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_audio))) {
        } else if (viewPager.getAdapter().getPageTitle(position).equals(getActivity().getResources().getString(ResourceIds.StringIds.tab_featured))) {
        }
    }


}
