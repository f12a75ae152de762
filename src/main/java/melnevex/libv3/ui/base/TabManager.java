/*
 * Keeps a set of named tabs and shows one of them at a time as a fragment in a single container of
 * a FragmentActivity. addTab registers each tag, switchTab or forceSwitchTab looks the tag up, and
 * showTab performs the switch. Before each switch showTab empties the image memory cache, the back
 * stack and the shared title state. It then detaches the fragment of the current tab and either
 * creates the fragment for the new tab (chosen by matching the tag against string resources and,
 * for several tabs, an integer mode resource) or reattaches the one built earlier. Finally it
 * commits and runs the transaction at once and passes the option tag to the fragment now shown.
 * currentTab is the state carried between calls: showTab detaches it on the next switch, and
 * switchTab compares against it.
 */
package melnevex.libv3.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import melnevex.lib.config.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.shelf.HomeTabsFragment;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.tabs.AudioTabsFragment;
import melnevex.libv3.ui.base.tabs.BookTabFragment;
import melnevex.libv3.ui.base.tabs.BookTabsFragment;
import melnevex.libv3.ui.base.tabs.DiscoverFragment;
import melnevex.libv3.ui.base.tabs.DiscoverTabsFragment;
import melnevex.libv3.ui.base.tabs.FollowingFragment;
import melnevex.libv3.ui.base.tabs.MediaTabsFragment;
import melnevex.libv3.ui.base.tabs.NewspaperTabFragment;
import melnevex.libv3.ui.base.tabs.NovelTabFragment;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.base.tabs.ShopFragment;
import melnevex.libv3.ui.base.tabs.ShopTabsFragment;
import melnevex.libv3.ui.base.tabs.ShopTabsFragment2;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.feature.content.ShopStandFragment;
import melnevex.libv3.ui.misc.PromotionListFragment;

public class TabManager {

    /**
     * Per-tag record. The fragment is kept across switches, so each tab is built at most once
     * while its record stays in the map, and is only detached and attached after that.
     */
    static final class TabInfo {
        private final String tag;
        private final Class<?> tabClass;
        private final Bundle arguments;
        /**
         * Null until addTab finds a fragment already registered under the tag or showTab creates
         * one. Once it is non-null, showTab attaches it instead of creating a new one.
         */
        private Fragment fragment;

        TabInfo(final String tag, final Class<?> tabClass, final Bundle args) {
            this.tag = tag;
            this.tabClass = tabClass;
            this.arguments = args;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * Keyed by tag. Adding the same tag again replaces the earlier TabInfo, and the new record
     * starts with whatever fragment the manager holds under that tag.
     */
    private final HashMap<String, TabInfo> tabs = new HashMap<>();
    private final FragmentActivity activity;
    private final int containerId;
    /**
     * Null until the first showTab. switchTab compares it by reference, so a tag re-added through
     * addTab counts as a different tab even if it is the one on screen.
     */
    private TabInfo currentTab;
    /**
     * Handed to the constructor of most fragments built in showTab.
     */
    private ShopCallback listener;

    /**
     * containerId is the view id whose content each newly created tab fragment replaces.
     */
    public TabManager(final FragmentActivity activity, final int containerId, ShopCallback listener) {
        this.activity = activity;
        this.containerId = containerId;
        this.listener = listener;

    }

    /**
     * Registers a tag without showing it. Call it for every tag before switchTab or forceSwitchTab
     * can reach that tag.
     */
    public void addTab(final String tag, final Class<?> tabClass, final Bundle args) {
        final TabInfo theTab = new TabInfo(tag, tabClass, args);

        // Check to see if we already have a fragment for this tab, probably
        // from a previously saved state. If so, deactivate it, because our initial state is that a tab isn't shown.
        theTab.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);

        // The detach is skipped when the found fragment is already detached. commit only queues
        // the transaction, so the detach takes effect later on the main thread, or at the next
        // executePendingTransactions.
        if (theTab.fragment != null && !theTab.fragment.isDetached()) {
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(theTab.fragment);
            ft.commit();
        }

        // A duplicate tag overwrites the earlier entry in the map.
        this.tabs.put(tag, theTab);
    }

    /**
     * Returns null before any tab has been shown. It also returns null when the current tab was
     * registered with a null tag.
     */
    public String getCurrentTag() {
        return currentTab != null
                && currentTab.getTag() != null ? currentTab.getTag() : null;
    }

    /**
     * tabInfo and its tag must be non-null, because tag.equals is called on the tag right away.
     * optionTag may be null. It is only passed on to the fragments below, and how they treat null
     * is up to them.
     */
    private void showTab(TabInfo tabInfo, String optionTag) {

        String tag = tabInfo.getTag();

        //clean before switch tab
        ImageLoader.getInstance().clearMemoryCache();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Pops every entry of the back stack, so screens pushed inside the previous tab do not
        // survive the switch. The pop is queued and executes with the transaction below when
        // executePendingTransactions runs.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Title state kept by FragmentTabs is reset together with the back stack, so no title from
        // the previous tab stays behind.
        FragmentTabs.resetTitle();
        FragmentTabs.clearTitleStack();

        // Detaching the old tab and showing the new one happen in this one transaction.
        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        // Detach the current tab fragment
        if (this.currentTab != null && this.currentTab.fragment != null) {
            // Detach removes the fragment's view but keeps the instance in the manager, so a later
            // attach can restore the same fragment.
            ft.detach(this.currentTab.fragment);
        }

        // The tags given to addTab must equal these resource strings. A tag that matches none of
        // them only detaches the current fragment, leaving no fragment of this manager attached,
        // yet currentTab still becomes that tag.
        if (tag.equals(activity.getResources().getString(R.string.tab_my_shelf))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new MyShelfTab(MyShelfTab.ShelfMode.READING, activity);
                // The fragment is added under its tag, so findFragmentByTag after the commit, and
                // addTab after a state restore, can find it again.
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_books))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new BookTabFragment(listener);
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_book_store))) {
            if (tabInfo.fragment == null) {
                // The mode is read only when the fragment is first created. For example,
                // book_tab_mode 0 builds BookTabsFragment, and any other value, such as 1, builds
                // a ShopStandFragment for the BOOK content type. The same pattern repeats for
                // magazine, newspaper, disney book, novel, skilllane and audio.
                int mode = activity.getResources().getInteger(R.integer.book_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new BookTabsFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.BOOK.getIntValue(), listener);
                }
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_magazine))) {
            if (tabInfo.fragment == null) {
                int mode = activity.getResources().getInteger(R.integer.magazine_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new DiscoverTabsFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.MAGAZINE.getIntValue(), listener);
                }
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_newspaper))) {
            if (tabInfo.fragment == null) {
                int mode = activity.getResources().getInteger(R.integer.newspaper_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new NewspaperTabFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.NEWSPAPER.getIntValue(), listener);
                }
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_disney_book))) {
            if (tabInfo.fragment == null) {
                int mode = activity.getResources().getInteger(R.integer.disney_book_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new DiscoverFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.DISNEYBOOK.getIntValue(), listener);
                }
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_novel))) {
            if (tabInfo.fragment == null) {
                int mode = activity.getResources().getInteger(R.integer.novel_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new NovelTabFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.NOVEL.getIntValue(), listener);
                }
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_skilllane))) {
            if (tabInfo.fragment == null) {
                int mode = activity.getResources().getInteger(R.integer.skilllane_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new HomeTabsFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.SKILLLANE.getIntValue(), listener);
                }
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_promotion))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new PromotionListFragment();
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_shop))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new ShopTabsFragment(listener);
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_shop_alternate))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new ShopTabsFragment2(listener);
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_following))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new FollowingFragment(listener);
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_browse))) {
            if (tabInfo.fragment == null) {
                // AppConfig.USE_SHOP_TAB decides between the two fragment classes here. The same
                // flag is read again after the commit to pick the cast, so both reads must agree.
                if (!AppConfig.USE_SHOP_TAB) {
                    tabInfo.fragment = new BrowseFragment();
                } else {
                    tabInfo.fragment = new ShopFragment(listener);
                }

                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_audio))) {
            if (tabInfo.fragment == null) {
                int mode = activity.getResources().getInteger(R.integer.audio_tab_mode);
                if (mode == 0) {
                    tabInfo.fragment = new AudioTabsFragment(listener);
                } else {
                    tabInfo.fragment = new ShopStandFragment(ContentType.AUDIO.getIntValue(), listener);

                }

                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);

            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_media))) {
            if (tabInfo.fragment == null) {
                tabInfo.fragment = new MediaTabsFragment(listener);
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_library))) {
            if (tabInfo.fragment == null) {
                // The library shelf is built with the activity and receives its option tag only
                // after the commit, through updateArguments.
                tabInfo.fragment = new LibraryShelfFragment(activity);
                ft.replace(this.containerId, tabInfo.fragment, tabInfo.tag);
            } else {
                ft.attach(tabInfo.fragment);
            }
        }

        // currentTab is set before the commit, so the next switch detaches this tab's fragment.
        this.currentTab = tabInfo;
        ft.commit();
        // Runs the queued back-stack pop and this transaction right away. Because of that,
        // findFragmentByTag below returns the fragment that was just added or attached, and it can
        // receive the option tag.
        activity.getSupportFragmentManager().executePendingTransactions();

        // After the switch, the option tag goes to the shown fragment. Each branch casts to the
        // class that the creation branch above would build for the same tag and mode.
        if (tag.equals(activity.getResources().getString(R.string.tab_library))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                LibraryShelfFragment library = (LibraryShelfFragment) manager.findFragmentByTag(tag);
                if (library != null) {
                    // The option tag is handed over before the shelf refresh is requested.
                    library.updateArguments(optionTag);
                    library.refreshShelf(true);
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_my_shelf))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                MyShelfTab library = (MyShelfTab) manager.findFragmentByTag(tag);
                if (library != null) {
                    // My shelf gets a refresh only. The option tag is not passed to it.
                    library.refreshLibrary(true);
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_books))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                BookTabFragment tab = (BookTabFragment) manager.findFragmentByTag(tag);
                if (tab != null) {
                    tab.selectTab(optionTag);
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_shop))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                ShopTabsFragment tab = (ShopTabsFragment) manager.findFragmentByTag(tag);
                if (tab != null) {
                    tab.selectTab(optionTag);
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_shop_alternate))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                ShopTabsFragment2 tab = (ShopTabsFragment2) manager.findFragmentByTag(tag);
                if (tab != null) {
                    tab.selectTab(optionTag);
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_following))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                FollowingFragment following = (FollowingFragment) manager.findFragmentByTag(tag);
                if (following != null) {
                    following.selectTab(optionTag);
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_browse))) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                // Must match the class created under the same flag, or the cast below fails with
                // ClassCastException.
                if (!AppConfig.USE_SHOP_TAB) {
                    BrowseFragment browse_tab = (BrowseFragment) manager.findFragmentByTag(tag);
                    if (browse_tab != null) {
                        browse_tab.selectTab(optionTag);
                    }
                } else {
                    ShopFragment shop_tab = (ShopFragment) manager.findFragmentByTag(tag);
                    if (shop_tab != null) {
                        shop_tab.selectTab(optionTag);
                    }
                }


            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_book_store))) {
            // Only mode 0 forwards the option tag. With any other mode the tab is a
            // ShopStandFragment and receives no option tag. The same holds for the mode-based
            // branches that follow.
            int mode = activity.getResources().getInteger(R.integer.book_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    BookTabsFragment book_tab = (BookTabsFragment) manager.findFragmentByTag(tag);
                    if (book_tab != null) {
                        book_tab.selectTab(optionTag);
                    }
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_magazine))) {
            int mode = activity.getResources().getInteger(R.integer.magazine_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    DiscoverTabsFragment discover_tab = (DiscoverTabsFragment) manager.findFragmentByTag(tag);
                    if (discover_tab != null) {
                        discover_tab.selectTab(optionTag);
                    }
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_newspaper))) {
            int mode = activity.getResources().getInteger(R.integer.newspaper_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    NewspaperTabFragment newspaper_tab = (NewspaperTabFragment) manager.findFragmentByTag(tag);
                    if (newspaper_tab != null) {
                        newspaper_tab.selectTab(optionTag);
                    }
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_audio))) {
            int mode = activity.getResources().getInteger(R.integer.audio_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    AudioTabsFragment audio_tab = (AudioTabsFragment) manager.findFragmentByTag(tag);
                    if (audio_tab != null) {
                        audio_tab.selectTab(optionTag);
                    }
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_disney_book))) {
            int mode = activity.getResources().getInteger(R.integer.disney_book_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    DiscoverFragment discover = (DiscoverFragment) manager.findFragmentByTag(tag);
                    if (discover != null) {
                        discover.selectTab(optionTag);
                    }
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_novel))) {
            int mode = activity.getResources().getInteger(R.integer.novel_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    NovelTabFragment novel_tab = (NovelTabFragment) manager.findFragmentByTag(tag);
                    if (novel_tab != null) {
                        novel_tab.selectTab(optionTag);
                    }
                }
            }
        } else if (tag.equals(activity.getResources().getString(R.string.tab_skilllane))) {
            int mode = activity.getResources().getInteger(R.integer.skilllane_tab_mode);
            if (mode == 0) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment != null) {
                    HomeTabsFragment skill_lane_tab = (HomeTabsFragment) manager.findFragmentByTag(tag);
                    if (skill_lane_tab != null) {
                        skill_lane_tab.selectTab(optionTag);
                    }
                }
            }
        }

    }

    /**
     * Does nothing for a tag never added, or for the tab already current, and in that case the
     * option tag is not delivered. For example, switchTab on the books tag while books is showing
     * changes nothing; forceSwitchTab re-delivers the option tag.
     */
    public void switchTab(final String tab, final String optionTag) {

        final TabInfo newTab = this.tabs.get(tab);

        if (newTab != null && this.currentTab != newTab) {
            showTab(newTab, optionTag);
        }

    }

    /**
     * Runs showTab even for the current tab. The current fragment is then detached and attached
     * within one transaction, and the option tag is forwarded again. A tag never added gives a
     * null newTab, and showTab then throws NullPointerException when it reads the tag.
     */
    public void forceSwitchTab(String tab, String optionTag) {
        final TabInfo newTab = this.tabs.get(tab);
        showTab(newTab, optionTag);
    }

}
