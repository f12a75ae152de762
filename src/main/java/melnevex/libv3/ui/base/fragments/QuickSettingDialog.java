/*
 * Builds a quick-settings dialog that lists shopping, settings, help and link entries in an
 * expandable list and shows the page for whichever entry is picked. The order of calls matters:
 * onCreateView finds the views, then onStart loads resources and group titles, builds the menu
 * data with buildMenuData and attaches the list adapter and click handler. A picked entry either
 * runs its Runnable or has its fragment swapped in through the child fragment manager by
 * replaceContent, and currentFragment records it. The back key and goBack pop that page to return
 * to the list. The sync-enabled flag read in onCreate is compared in onDismiss to decide whether a
 * settings-changed analytics event is sent.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AppUtils;
import melnevex.lib.DeviceIdHelper;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.ui.common.ActionSetting;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.ui.common.ToggleSetting;
import melnevex.lib.ui.download.DownloadQueueDialog;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.ookbeeme.service.ServiceClient;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.ServiceSession;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.dialogs.SettingsAdapter;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.utilities.OpenWebView;
import melnevex.libv3.utilities.ResourceUtils;

public class QuickSettingDialog extends DialogFragment {
    /**
     * Background request manager, started in onStart and stopped in onStop; it is also passed to
     * the restore-purchase page, so that page's requests depend on this dialog being started.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Localized group titles in display order; index 0 is shopping, 1 settings, 2 help and 3
     * links, and buildMenuData and the click handler both rely on these positions.
     */
    private String[] groupNames;
    private ExpandableListView expandableList;
    private List<String> groupTitles;
    /**
     * Child entries keyed by group title; a group with no entries gets no key, so a lookup for it
     * returns null.
     */
    private HashMap<String, ArrayList<DrawerItem>> childItems;
    private int tempCount = 0;
    /**
     * Back-stack name given to every page transaction, so goBack can remove all pages with one
     * inclusive pop by this name.
     */
    public static final String QUICK_SETTING_TAG = "FRAGMENT_QUICK_SETTING_TAG";
    private Toolbar toolbar;
    /**
     * Set in onStart before buildMenuData, which reads every entry title from it.
     */
    private Resources resources;
    /**
     * Page most recently chosen; null means the list is showing, and the back-key handler and
     * goBack test it.
     */
    private Fragment currentFragment;
    private FrameLayout fragmentContainer;
    private SettingsAdapter adapter;
    private ExpandableAdapter expandableAdapter;
    /**
     * Comes from the constructor, or from ShopStateHolder in onStart when it is still null; used
     * to request the shop when the account page is opened while logged out.
     */
    private ShopCallback callback;
    /**
     * Sync-enabled state of the current account when the dialog was created.
     */
    private boolean initialState;

    /**
     * Given to the settings adapter; when the adapter reports it is done, the whole dialog closes.
     */
    private OnDoneListener refreshListener = new OnDoneListener() {
        @Override
        public void onDone() {
            dismissDialog();
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor; callback is then
     * left null and filled in onStart.
     */
    public QuickSettingDialog() {
    }

    public QuickSettingDialog(ShopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // For example, if sync was on at creation and is off at dismissal, one settings-changed
        // event is sent; toggling it off and back on sends none.
        if (initialState != LibrarySyncHelper.isSyncEnabled(AppConfigHolder.getInstance()
                .getAccount())) {
            AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.SETTINGS_CHANGED, null));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialState = LibrarySyncHelper.isSyncEnabled(AppConfigHolder.getInstance().getAccount());
        // Phones get a frameless full-screen theme; tablets keep the default dialog style and are
        // sized in onActivityCreated instead.
        if (!AppConfig.isTablet) {
            // Holo themes start at Honeycomb, so earlier releases use the plain dialog theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
            } else {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results reach the settings adapter and the superclass; any other result
        // code is dropped here.
        if (resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Null after the framework recreated the dialog with the no-argument constructor.
        if (callback == null) {
            callback = ShopStateHolder.getInstance().getCallback();
        }

        resources = ResourceUtils.getResources(getActivity());
        // The order of this array fixes the group indices used everywhere else.
        groupNames = new String[]{
                getString(ResourceIds.StringIds.group_shopping),
                getString(ResourceIds.StringIds.group_settings),
                getString(ResourceIds.StringIds.group_help),
                getString(ResourceIds.StringIds.group_links)
        };
        // Needs resources, groupNames and callback set above; every start rebuilds all lists and
        // page instances.
        buildMenuData();

        expandableAdapter = new ExpandableAdapter(getActivity(), groupTitles,
                childItems);
        // expandableList is found in onCreateView, which runs before onStart, so it is set by now.
        expandableList.setAdapter(expandableAdapter);

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View clickedView, int groupPosition, int childPosition,
                                        long id) {
                // Groups are keyed by title, so the entry is found through the title at
                // groupPosition and then by child index.
                DrawerItem drawerItem = childItems.get(
                        groupTitles.get(groupPosition)
                ).get(childPosition);
                // Entries in the links group (index 3) carry only an action, which runs directly
                // with no page shown.
                if (groupTitles.get(groupPosition).equals(groupTitles.get(3))) {
                    drawerItem.getAction().run();
                } else {

                    // The restart entry is matched by title and has no page, so it is handled
                    // before any fragment lookup.
                    boolean isRestart = drawerItem.getTitle().equals(
                            getString(ResourceIds.StringIds.restart_app));
                    if (isRestart) {
                        Runnable action = drawerItem.getAction();
                        if (action != null) {
                            action.run();
                        }
                        return true;
                    }

                    // Returning false for an entry with no page reports the click as unhandled to
                    // the list.
                    currentFragment = drawerItem.getFragment();
                    if (currentFragment == null) {
                        return false;
                    }
                    // The account page needs a logged-in session; without one the dialog closes
                    // and the shop is requested through the callback instead.
                    if (drawerItem.getTitle().equals(getString(ResourceIds.StringIds.account))) {
                        ServiceSession<ServiceClient> session = ServiceLocator.getInstance().getSession();
                        if (session == null || !session.isLoggedIn()) {
                            dismissDialog();
                            callback.onShopRequested(true);
                        } else {
                            // The account and detail pages replace the whole root layout, so the
                            // toolbar is left as is.
                            replaceContent(false);
                        }
                    } else if (drawerItem.getTitle().equals(getString(ResourceIds.StringIds.settings_detail))) {
                        replaceContent(false);
                    } else {
                        // Every other page goes into the container below the toolbar, which shows
                        // the entry title.
                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.setTitle(drawerItem.getTitle());
                        replaceContent(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Replaces either the fragment container (true) or the dialog's root layout (false) with
     * currentFragment, using the enter animation on add and the pop-exit animation on back. Each
     * call adds a back-stack entry named QUICK_SETTING_TAG, so several opened pages all close with
     * the single inclusive pop in goBack.
     */
    private void replaceContent(boolean inFragmentContainer) {
        int id = inFragmentContainer ? fragmentContainer.getId() : ResourceIds.IdRes.quick_setting_root;
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(
                ResourceIds.AnimIds.fragment_enter, 0,
                0, ResourceIds.AnimIds.fragment_pop_exit);
        ft.replace(id,
                currentFragment);
        ft.addToBackStack(QUICK_SETTING_TAG);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set once the dialog exists, and replaced on each resume.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events are consumed unless the dialog itself is being dismissed
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the key-down acts; the matching key-up still returns true and is
                    // consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // With no page showing, the dialog closes and the event is passed on.
                        if (currentFragment == null || !currentFragment.isVisible()) {
                            dismissDialog();
                            handled = false;
                        } else {
                            goBack();
                        }
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * Does nothing while no page is recorded; otherwise pops every back-stack entry named
     * QUICK_SETTING_TAG at once, clears currentFragment, restores the dialog title in the toolbar
     * and redraws the list.
     */
    private void goBack() {
        if (currentFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.popBackStack(QuickSettingDialog.QUICK_SETTING_TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            currentFragment = null;
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(getString(ResourceIds.StringIds.quick_setting_title));
            expandableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.LayoutIds.quick_setting_dialog, null);
        fragmentContainer = (FrameLayout) view.findViewById(ResourceIds.IdRes.fragment_container);
        expandableList = (ExpandableListView) view.findViewById(ResourceIds.IdRes.expandable_list);
        toolbar = (Toolbar) view.findViewById(ResourceIds.IdRes.toolbar);

        // Tablets show a framed dialog whose title bar is removed here; a window feature has to be
        // requested before the window's content is set.
        if (AppConfig.isTablet && getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    /**
     * Fills groupTitles and childItems from four lists and creates the settings adapter. Shopping
     * always gets five entries and settings four, help gets two or three and links zero to four
     * depending on boolean resources. Only non-empty lists get a key, so when every link flag is
     * false the links group has no children in childItems.
     */
    private void buildMenuData() {
        ArrayList<DrawerItem> shoppingItems = new ArrayList<DrawerItem>();

        // The adapter becomes the account entry and is also the object onActivityResult forwards
        // to.
        adapter = new SettingsAdapter(getActivity(), callback, true);
        adapter.setHost(this);
        adapter.setOnDoneListener(refreshListener);


        shoppingItems.add(new DrawerItem(
                        resources.getString(ResourceIds.StringIds.account), adapter
                )
        );
        shoppingItems.add(new DrawerItem(
                        resources.getString(ResourceIds.StringIds.subscribed_magazines),
                        new SubscribedMagazinesFragment()
                )
        );

        shoppingItems.add(new DrawerItem(
                        resources.getString(ResourceIds.StringIds.registered_devices),
                        RegisteredDevicesFragment.newInstance(false)
                )
        );
        shoppingItems.add(new DrawerItem(
                        resources.getString(ResourceIds.StringIds.restore_purchase),
                        new RestorePurchaseFragment(spiceManager)
                )
        );
        shoppingItems.add(new DrawerItem(
                        resources.getString(ResourceIds.StringIds.my_shelf),
                        new MyShelfTab(MyShelfTab.ShelfMode.RESTORE, getActivity())
                )
        );

        ArrayList<DrawerItem> settingItems = new ArrayList<DrawerItem>();

        Fragment detailFragment = new SettingsDetailFragment();
        settingItems.add(new DrawerItem(resources
                .getString(ResourceIds.StringIds.settings_detail), detailFragment));

        // Receives this dialog so it can call goBack when switched off.
        ToggleSetting toggle = new QuickToggle(getActivity(), this);
        settingItems.add(new DrawerItem(resources
                .getString(ResourceIds.StringIds.toggle_setting),
                toggle));
        ActionSetting actionSetting = new QuickAction(getActivity());

        settingItems.add(new DrawerItem(resources
                .getString(ResourceIds.StringIds.action_setting),
                actionSetting));
        DownloadQueueDialog downloadSetting = new DownloadQueueDialog(AppConfig.isTablet, false);
        settingItems.add(new DrawerItem(resources
                .getString(ResourceIds.StringIds.download_setting),
                downloadSetting));

        ArrayList<DrawerItem> helpItems = new ArrayList<DrawerItem>();

        helpItems.add(new DrawerItem(resources.getString(ResourceIds.StringIds.about),
                new AboutFragment()));
        // The help page appears only when its boolean resource is true.
        if (getResources().getBoolean(ResourceIds.BoolIds.show_help)) {
            helpItems.add(new DrawerItem(
                    resources.getString(ResourceIds.StringIds.help),
                    new HelpFragment()));
        }
        // The restart entry has icon 0 and an action instead of a page.
        helpItems.add(new DrawerItem(
                resources.getString(ResourceIds.StringIds.restart_app), 0,
                createRestartAction()));

        ArrayList<DrawerItem> linkItems = new ArrayList<DrawerItem>();
        // Each link appears only when its boolean resource is true; its action is picked by its
        // title in createLinkAction.
        if (getResources().getBoolean(ResourceIds.BoolIds.show_first_web_link)) {
            linkItems.add(new DrawerItem(resources
                    .getString(ResourceIds.StringIds.first_web_link), ResourceIds.DrawableIds.ic_first_web_link,
                    createLinkAction(resources.getString(ResourceIds.StringIds.first_web_link))));
        }
        if (getResources().getBoolean(ResourceIds.BoolIds.show_second_web_link)) {
            linkItems.add(new DrawerItem(resources
                    .getString(ResourceIds.StringIds.second_web_link), ResourceIds.DrawableIds.ic_second_web_link,
                    createLinkAction(resources.getString(ResourceIds.StringIds.second_web_link))));
        }
        if (getResources().getBoolean(ResourceIds.BoolIds.show_third_web_link)) {
            linkItems.add(new DrawerItem(resources
                    .getString(ResourceIds.StringIds.third_web_link), ResourceIds.DrawableIds.ic_third_web_link,
                    createLinkAction(resources.getString(ResourceIds.StringIds.third_web_link))));
        }
        if (getResources().getBoolean(ResourceIds.BoolIds.show_external_link)) {
            linkItems.add(new DrawerItem(resources
                    .getString(ResourceIds.StringIds.external_link), ResourceIds.DrawableIds.ic_external_link,
                    createLinkAction(resources.getString(ResourceIds.StringIds.external_link))));
        }

        groupTitles = new ArrayList<String>();
        // groupTitles gets the same titles in the same order as groupNames.
        Collections.addAll(groupTitles, groupNames);

        // Stores child data for each groups
        childItems = new HashMap<String, ArrayList<DrawerItem>>();

        // Adding child data
        if (shoppingItems.size() > 0) {
            childItems.put(groupTitles.get(0), shoppingItems);
        }
        if (settingItems.size() > 0) {
            childItems.put(groupTitles.get(1), settingItems);
        }
        if (helpItems.size() > 0) {
            childItems.put(groupTitles.get(2), helpItems);
        }
        if (linkItems.size() > 0) {
            childItems.put(groupTitles.get(3), linkItems);
        }

    }

    /**
     * Compares linkName with the four link titles in the order first, third, second, external, so
     * the earliest equal title wins. The three web links open OpenWebView with url and title
     * extras that are read from resources at click time, not when the action is built. A name
     * matching no link title returns null.
     */
    private Runnable createLinkAction(String linkName) {
        Runnable action = null;
        if (linkName.equals(resources.getString(ResourceIds.StringIds.first_web_link))) {
            action = new Runnable() {
                @Override
                public void run() {
                    String uri = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.first_web_link_url);
                    Intent intent = new Intent(getActivity(),
                            OpenWebView.class);
                    intent.putExtra(
                            "url",
                            uri);
                    intent.putExtra(
                            "title",
                            ResourceUtils.getString(getActivity(), ResourceIds.StringIds.first_web_link_page_title));
                    getActivity().startActivity(intent);

                }
            };
        } else if (linkName.equals(resources.getString(ResourceIds.StringIds.third_web_link))) {
            action = new Runnable() {
                @Override
                public void run() {
                    String uri = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.third_web_link_url);
                    Intent intent = new Intent(getActivity(),
                            OpenWebView.class);
                    intent.putExtra(
                            "url",
                            uri);
                    intent.putExtra(
                            "title",
                            ResourceUtils.getString(getActivity(), ResourceIds.StringIds.third_web_link_page_title));
                    getActivity().startActivity(intent);

                }
            };
        } else if (linkName.equals(resources.getString(ResourceIds.StringIds.second_web_link))) {
            action = new Runnable() {
                @Override
                public void run() {
                    String uri = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.second_web_link_url);
                    Intent intent = new Intent(getActivity(),
                            OpenWebView.class);
                    intent.putExtra(
                            "url",
                            uri);
                    intent.putExtra(
                            "title",
                            ResourceUtils.getString(getActivity(), ResourceIds.StringIds.second_web_link_page_title));
                    getActivity().startActivity(intent);

                }
            };
        } else if (linkName.equals(resources.getString(ResourceIds.StringIds.external_link))) {
            action = new Runnable() {

                @Override
                public void run() {
                    String uri = ResourceUtils.getString(getActivity(), ResourceIds.StringIds.external_link_url);
                    // Hands the external URL to whatever activity handles ACTION_VIEW for it
                    // rather than to the in-app web view.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    getActivity().startActivity(intent);
                }
            };

        }

        return action;
    }

    /**
     * Wraps AppUtils.restartApp with the host activity and its package name, looked up when the
     * entry is clicked.
     */
    private Runnable createRestartAction() {
        Runnable restart = new Runnable() {
            @Override
            public void run() {
                AppUtils.restartApp(getActivity(), getActivity().getPackageName());
            }
        };

        return restart;
    }

    /**
     * Opens the entry whose title equals id, as a click would, but without the login check for the
     * account page. Needs onStart to have run, since groupTitles and childItems are built there.
     * An empty id returns at once, and a matching entry with no page ends the search. A match with
     * a page does not end the loop, so a later entry with the same title replaces it.
     */
    public void selectItemByTitle(String id) {
        if (id.isEmpty()) {
            return;
        }

        for (String group : groupTitles) {
            if (childItems.get(group) == null) {
                continue;
            }
            for (DrawerItem child : childItems.get(group)) {
                if (child == null) {
                    continue;
                }
                if (child.getTitle().equals(id)) {
                    currentFragment = child.getFragment();
                    if (currentFragment != null) {
                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.setTitle(child.getTitle());
                        // Account and detail pages fill the root layout, as in the click handler;
                        // other pages use the container.
                        if (child.getTitle().equals(getString(ResourceIds.StringIds.account))
                                || child.getTitle().equals(getString(ResourceIds.StringIds.settings_detail))) {
                            replaceContent(false);
                        } else {
                            replaceContent(true);
                        }
                    } else return;
                }
            }
        }

    }

    /**
     * Closes the dialog through ToastHelper with the host activity and this dialog.
     */
    private void dismissDialog() {
        ToastHelper.dismiss(getActivity(), getDialog());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only tablet dialogs are resized; phones use the full-screen theme set in onCreate.
        if (AppConfig.isTablet && getDialog() != null) {
            // Width is 98% and height 90% of the screen, e.g. 1280 by 800 gives 1254 by 720
            // pixels.
            int width = (int) (DeviceIdHelper.getScreenWidth(getActivity()) * 0.98f);
            int height = (int) (DeviceIdHelper.getScreenHeight(getActivity()) * 0.90f);
            getDialog().getWindow().setLayout(
                    width,
                    height
            );
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the same 98% by 90% size as onConfigurationChanged when the dialog first
        // appears.
        if (AppConfig.isTablet && getDialog() != null) {
            int width = (int) (DeviceIdHelper.getScreenWidth(getActivity()) * 0.98f);
            int height = (int) (DeviceIdHelper.getScreenHeight(getActivity()) * 0.90f);
            getDialog().getWindow().setLayout(
                    width,
                    height
            );
        }
    }

    @Override
    public void onStop() {
        // Stops the request manager before the superclass stop, pairing with the start in onStart.
        spiceManager.shouldStop();
        super.onStop();
    }

    /** The toggle page; a named class, as the support library adds no anonymous fragment. */
    public static class QuickToggle extends ToggleSetting {
        /**
         * The dialog whose goBack runs when the toggle is switched off.
         */
        private final QuickSettingDialog dialog;

        public QuickToggle(Activity activity, QuickSettingDialog dialog) {
            super(activity, AppConfig.isTablet, false);
            this.dialog = dialog;
        }

        @Override
        public void update(Observable observable, Object data) {
        }

        @Override
        protected void onLoad() {
        }

        @Override
        public void onStateChanged(boolean enabled) {
            // Switching off returns to the list after a 380 millisecond delay, posted to the
            // looper of the calling thread; switching on stays on the page.
            if (!enabled) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.goBack();
                    }
                }, 380);
            }
        }
    }

    /**
     * Action settings page with empty load and update hooks, built with the tablet flag.
     */
    public static class QuickAction extends ActionSetting {

        public QuickAction(Activity activity) {
            super(activity, AppConfig.isTablet, false);
        }

        @Override
        protected void onLoad() {
        }

        @Override
        public void update(Observable observable, Object data) {
        }
    }
}
