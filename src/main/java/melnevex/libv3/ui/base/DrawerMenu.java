/*
 * Builds and drives a sectioned navigation drawer whose rows are MenuItem2 entries, a profile
 * header and a grid of category tiles. buildMenu groups items into per-section adapters under one
 * SectionAdapter, whose header rows show the user profile block or a section title. Per-item
 * boolean flags are written through setItemEnabled, fed by applyMenuVisibility or
 * hideOptionalItems, and are read again by bindMenuItem each time a row is drawn, together with
 * selectedId for the highlight. Every tap closes the drawer at once and runs its action
 * MENU_DELAY_MS later on one shared Handler, through onMenuItemSelected, the DrawerCallback, the
 * ShopStateHolder callback or an OpenWebView activity. Flag or count changes show up only when
 * rows are redrawn, for example after notifyDrawerChanged, which needs setupMenu to have run
 * first.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.adapter.SectionAdapter;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.AccountData;
import melnevex.lib.ui.browse.CircleTransform;
import melnevex.lib.ui.custom.Tooltip;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.dialogs.SettingsAdapter;
import melnevex.libv3.ui.base.fragments.RequestCodes;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.utilities.OpenWebView;

import org.apache.http.message.BasicNameValuePair;

/**
 * Owns the drawer's adapters, the per-item enable flags, the point and coin strings and the
 * current selection. All delayed work is posted through getHandler(), so it runs on the looper of
 * the thread that first called that method, which is the UI thread for the listeners here.
 */
public class DrawerMenu extends RequestCodes {
    /**
     * Every tap closes the drawer immediately and runs its action this many milliseconds later, so
     * the close starts before the action's own work.
     */
    private static final int MENU_DELAY_MS = 350;
    /**
     * Public, static and not final, so any code holding the class can read or replace it for every
     * instance.
     */
    public static String imageQuerySuffix = "?width=300&height=300";

    /**
     * Both views are passed to closeDrawer, so drawerList must be the sliding drawer child of
     * drawerLayout; DrawerLayout throws IllegalArgumentException for a view that is not a drawer.
     */
    DrawerLayout drawerLayout;
    ListView drawerList;

    /**
     * Counts are kept as strings; the value "0" hides the matching count view in the profile
     * header, and setCoinCount turns "-1" into "0" before storing it.
     */
    private String pointCount = "0";
    private String coinCount = "0";
    /**
     * Asked to show the login dialog when a logged-out user picks a login-gated row, and handed to
     * SettingsAdapter when the profile block is tapped while logged in.
     */
    private ShopCallback loginDialogHost;
    private Activity activity;
    private FragmentActivity fragmentActivity;
    /**
     * Each flag below belongs to one item id and is written only by setItemEnabled and read only
     * by bindMenuItem: true enables the row, false disables it. The mapping is loginEnabled for
     * 99020, logoutEnabled for 99021, debugEnabled for 990041 and promoEnabled for 99022; every
     * other flag carries its id in its name.
     */
    private boolean loginEnabled = true;
    private boolean logoutEnabled = true;
    private boolean debugEnabled = true;
    private boolean promoEnabled = true;
    private boolean item99023Enabled = true;
    private boolean item99024Enabled = true;
    private boolean item99025Enabled = true;
    private boolean item99026Enabled = true;
    private boolean item99027Enabled = true;
    private boolean item99028Enabled = true;
    private boolean item99029Enabled = true;
    private boolean item99030Enabled = true;
    private boolean item99031Enabled = true;
    private boolean item99032Enabled = true;
    /**
     * The only item flag that starts false, so row 99033 stays disabled until
     * setItemEnabled(99033, true) is called, directly or from applyMenuVisibility when
     * FragmentTabs.showTopBanner is true.
     */
    private boolean item99033Enabled = false;
    private boolean item99045Enabled = true;
    private boolean item99046Enabled = true;
    private boolean item99034Enabled = true;
    private boolean item99035Enabled = true;
    private boolean item99036Enabled = true;
    private boolean item99037Enabled = true;
    private boolean item99038Enabled = true;
    private boolean item99039Enabled = true;
    private boolean item99040Enabled = true;
    private boolean item99003Enabled = true;
    private boolean menuFlagO = true;
    private boolean item99013Enabled = true;
    private boolean item99042Enabled = true;
    private boolean item99019Enabled = true;
    private boolean item99043Enabled = true;
    private boolean menuFlagT = true;
    private boolean item99044Enabled = true;
    /**
     * Id of the highlighted entry. It is written by onMenuItemSelected, by grid tile clicks and by
     * setSelectedId, and compared in bindMenuItem for list rows and in the promo grid for tiles
     * (99024 to 99027 and 99047 to 99049).
     */
    int selectedId;

    /**
     * Attached in bindMenuItem to enabled rows 99021 and 99044 only. It inflates R.layout.da, puts
     * the text into R.id.mM with the Roboto font loaded from assets on every request, and shows a
     * Tooltip anchored on the requesting view; null or empty text shows nothing.
     */
    private MenuItemView.MenuItemViewListener tooltipListener = new MenuItemView.MenuItemViewListener() {
        @Override
        public void onTooltipRequested(View view, String tooltipText) {
            if (tooltipText != null && !tooltipText.isEmpty()) {
                View tooltipView = LayoutInflater.from(context).inflate(R.layout.da, null);
                TextView textView = (TextView) tooltipView.findViewById(R.id.mM);
                textView.setText(tooltipText);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                Tooltip tp = new Tooltip(view);
                tp.setContentView(tooltipView);
                tp.show();
            }
        }
    };

    /**
     * Built once by createPromoAdapter and returned unchanged on later calls, so the tile list is
     * fixed by the FragmentTabs flags read on the first build.
     */
    private ArrayAdapter<MenuItem2> promoAdapter;
    private DrawerCallback callback;
    /**
     * Attached to the two badge containers in the profile header: R.id.tU posts action 914 and
     * R.id.tV posts action 915 after the delay. Any other view posts nothing, but still closes the
     * drawer.
     */
    private View.OnClickListener drawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tU) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onActionSelected(914);
                    }
                }, MENU_DELAY_MS);
            } else if (v.getId() == R.id.tV) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onActionSelected(915);
                    }
                }, MENU_DELAY_MS);
            }
            drawerLayout.closeDrawer(drawerList);
        }
    };

    /**
     * Used for most string lookups; activity is used for the rest, for starting activities and for
     * reaching the Application that holds the analytics tracker.
     */
    Context context;
    /**
     * Created by buildUserSection during setupMenu, so notifyDrawerChanged throws
     * NullPointerException until setupMenu has run.
     */
    private SectionAdapter drawerAdapter;
    /**
     * Overwritten by every createMenuAdapter call; after buildMenu it refers to the last adapter
     * made there, the one over items1.
     */
    private ArrayAdapter<MenuItem2> menuAdapter;
    /**
     * Created lazily by getHandler, never directly here.
     */
    private Handler handler;

    /**
     * Stores the collaborators and wires the drawer's look and item clicks through initDrawer; the
     * menu contents are not built until setupMenu is called.
     */
    public DrawerMenu(Activity activity, Context context, DrawerLayout drawerLayout, ListView drawerList, DrawerCallback callback, ShopCallback loginDialogHost, FragmentActivity fragmentActivity) {
        this.activity = activity;
        this.drawerList = drawerList;
        this.drawerLayout = drawerLayout;
        this.context = context;
        this.callback = callback;
        this.loginDialogHost = loginDialogHost;
        this.fragmentActivity = fragmentActivity;
        initDrawer();
    }

    /**
     * The shadow is drawn on the START edge, and the transparent scrim leaves the content behind
     * the open drawer undimmed.
     */
    private void initDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.fh, GravityCompat.START);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Parent and position are captured now, but the row is looked up only when the
                // runnable runs, MENU_DELAY_MS later.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onMenuItemSelected(parent, position);
                    }
                }, MENU_DELAY_MS);

                // Runs right away, before the posted runnable, so the drawer starts closing first.
                drawerLayout.closeDrawer(drawerList);

            }
        });
    }

    /**
     * The first call creates the Handler, which android.os.Handler binds to the calling thread's
     * Looper; later calls return that same instance, so all posted runnables run in the order they
     * were posted.
     */
    final Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Dispatches on the item id with one if-else chain, and ids with no branch do nothing.
     * Login-gated ids 99020, 99044 and 99021 fall back to the login dialog when logged out.
     * Section ids set selectedId and the upper title, then open a section through ShopStateHolder.
     * The remaining ids forward an action code or section name to the DrawerCallback, or launch
     * OpenWebView.
     */
    private void onMenuItemSelected(final AdapterView<?> parent, int position) {
        // Assumes the row at this flat position yields a MenuItem2; any other item type throws
        // ClassCastException here.
        MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);

        if (item.getId() == 99020) {
            // When logged out, the user sees a toast and the login dialog and nothing else
            // happens; selectedId keeps its old value.
            if (!ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                loginDialogHost.showLoginDialog(true);
            } else {
                // Set before opening the section, so the next redraw highlights this row through
                // bindMenuItem.
                selectedId = 99020;

                FragmentTabs.setTitleUpper(context.getString(R.string.dy));
                ShopStateHolder.getInstance().getCallback().openSection(
                        context.getResources().getString(R.string.ss),
                        activity.getResources().getString(R.string.aA));
            }
        } else if (item.getId() == 99044) {
            if (!ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                loginDialogHost.showLoginDialog(true);
            } else {
                selectedId = 99044;

                FragmentTabs.setTitleUpper(context.getString(R.string.dy));
                ShopStateHolder.getInstance().getCallback().openSection(
                        context.getResources().getString(R.string.sx),
                        activity.getResources().getString(R.string.sx));
            }
        }
        else if (item.getId() == 99021) {
            if (!ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                Toast.makeText(activity, "Please Login first.", Toast.LENGTH_SHORT).show();
                loginDialogHost.showLoginDialog(true);
            } else {
                selectedId = 99021;

                FragmentTabs.setTitleUpper(context.getString(R.string.dy));
                ShopStateHolder.getInstance().getCallback().openSection(
                        context.getResources().getString(R.string.st),
                        activity.getResources().getString(R.string.bl));
            }
        } else if (item.getId() == 99022) {
            // Logs the promotional-code screen before navigating; unlike 99020, 99021 and 99044,
            // this id is not gated on login.
            trackScreen(getPromoCodeKey());
            selectedId = 99022;

            FragmentTabs.setTitleUpper(context.getString(R.string.eM));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.ti),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99023) {
            // This id and the ones up to 99039 follow the same pattern without a login check;
            // every one passes R.string.H as the second openSection argument and differs only in
            // the title and the first argument.
            selectedId = 99023;

            FragmentTabs.setTitleUpper(context.getString(R.string.hl));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.uV),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99024) {
            selectedId = 99024;

            FragmentTabs.setTitleUpper(context.getString(R.string.C));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.mh),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99025) {
            selectedId = 99025;

            FragmentTabs.setTitleUpper(context.getString(R.string.dv));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.rD),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99026) {
            selectedId = 99026;

            FragmentTabs.setTitleUpper(context.getString(R.string.dQ));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.sz),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99027) {
            selectedId = 99027;

            FragmentTabs.setTitleUpper(context.getString(R.string.mc));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.md),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99028) {
            selectedId = 99028;

            FragmentTabs.setTitleUpper(context.getString(R.string.cd));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.oJ),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99029) {
            selectedId = 99029;

            FragmentTabs.setTitleUpper(context.getString(R.string.jA));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.vo),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99038) {
            selectedId = 99038;

            FragmentTabs.setTitleUpper(context.getString(R.string.D));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.mk),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99039) {
            selectedId = 99039;

            FragmentTabs.setTitleUpper(context.getString(R.string.ae));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.mv),
                    activity.getResources().getString(R.string.H));
        } else if (item.getId() == 99030) {
            // Forwards action 909 without touching selectedId, so whichever row was highlighted
            // stays highlighted.
            callback.onActionSelected(909);
        } else if (item.getId() == 99031) {
            // Only records the selection; it starts no navigation and no callback.
            selectedId = 99031;
        } else if (item.getId() == 99032){
            // These ids hand a section name to DrawerCallback.onSectionSelected, not to the
            // ShopStateHolder callback used by the section rows above.
            callback.onSectionSelected(context.getResources().getString(R.string.eD));
        } else if (item.getId() == 99040){
            callback.onSectionSelected(context.getResources().getString(R.string.eo));
        } else if (item.getId() == 99033){
            // Ids 99033, 99046 and 99034 each start OpenWebView with a "url" and a "title" extra
            // taken from string resources; the title is read through the application context's
            // resources.
            String url = activity.getResources().getString(R.string.ew);
            Intent i = new Intent(activity, OpenWebView.class);
            i.putExtra("url", url);
            i.putExtra("title", activity.getApplicationContext().getResources().getString(R.string.ex));
            activity.startActivity(i);
        } else if (item.getId() == 99045){
            callback.onSectionSelected(context.getResources().getString(R.string.et));
        } else if (item.getId() == 99046){
            String url = activity.getResources().getString(R.string.ep);
            Intent i = new Intent(activity, OpenWebView.class);
            i.putExtra("url", url);
            i.putExtra("title", activity.getApplicationContext().getResources().getString(R.string.eq));
            activity.startActivity(i);
        } else if (item.getId() == 99034){
            String url = activity.getResources().getString(R.string.eu);
            Intent i = new Intent(activity, OpenWebView.class);
            i.putExtra("url", url);
            i.putExtra("title", activity.getApplicationContext().getResources().getString(R.string.ev));
            activity.startActivity(i);
        } else if (item.getId() == 99042) {
            callback.onActionSelected(918);
        } else if (item.getId() == 99035) {
            // Logs the faq screen, then AppConfig.useInAppSupport chooses between action 916 and
            // opening the page named by R.string.cb; 99036 below does the same with support, 917
            // and R.string.gp.
            trackScreen(getFaqKey());
            if(AppConfig.useInAppSupport) {
                callback.onActionSelected(916);
            } else {
                callback.onPageSelected(activity.getResources().getString(R.string.cb));
            }
        }else if (item.getId() == 99036) {
            trackScreen(getSupportKey());
            if(AppConfig.useInAppSupport) {
                callback.onActionSelected(917);
            } else {
                callback.onPageSelected(activity.getResources().getString(R.string.gp));
            }
        } else if (item.getId() == 99037){
            // Logs the settings screen and then asks the shop callback to open a page, passing an
            // empty string as the page name.
            trackScreen(getSettingsKey());
            ShopStateHolder.getInstance().getCallback().openPage("");
        } else if (item.getId() == 99013){
            callback.onActionSelected(912);
        } else if (item.getId() == 99019) {
            callback.onActionSelected(911);
        } else if (item.getId() == 99043) {
            // Sets both the upper title and the second openSection argument from R.string.cR.
            selectedId = 99043;

            FragmentTabs.setTitleUpper(context.getString(R.string.cR));
            ShopStateHolder.getInstance().getCallback().openSection(
                    context.getResources().getString(R.string.rb),
                    activity.getResources().getString(R.string.cR));
        } else if(item.getId() == 99003){
            callback.onActionSelected(907);
        } else if (item.getId() == 990041){
            callback.onActionSelected(919);
        }
    }

    /**
     * Copies FragmentTabs static flags and account state into the item flags through
     * setItemEnabled. Ids 99020, 99044, 99031, 99034, 99037 and 99003 are forced on. It needs the
     * session manager to return an account, and the rows change only when they are next redrawn.
     */
    public void applyMenuVisibility() {
        setItemEnabled(99027, FragmentTabs.showFeaturedAudioTab);
        setItemEnabled(99024, FragmentTabs.showFeaturedTab);
        setItemEnabled(99038, FragmentTabs.showMyLibraryTab);
        setItemEnabled(99039, FragmentTabs.showBrowseTab);
        setItemEnabled(99025, FragmentTabs.showFeaturedMagazineTab);
        if (FragmentTabs.showSectionTab) {
        }
        setItemEnabled(99026, FragmentTabs.showFeaturedNewspaperTab);
        setItemEnabled(99023,FragmentTabs.showBannerTab);
        setItemEnabled(99028, FragmentTabs.showFollowTab);
        setItemEnabled(99022, FragmentTabs.showTopChartTab);
        setItemEnabled(99029, FragmentTabs.showNewReleaseTab);
        setItemEnabled(99020, true);
        setItemEnabled(99021, FragmentTabs.showFeaturedMagazines);
        setItemEnabled(99044, true);
        setItemEnabled(99030, FragmentTabs.showFeaturedBooks);
        setItemEnabled(99031, true);
        setItemEnabled(99040, FragmentTabs.showHelpTab);
        setItemEnabled(99032, FragmentTabs.showPromoTab);
        setItemEnabled(99033, FragmentTabs.showTopBanner);
        setItemEnabled(99045, FragmentTabs.showFeaturedNewspapers);
        setItemEnabled(99046, FragmentTabs.showFeaturedAudio);
        setItemEnabled(99034, true);
        setItemEnabled(99042, FragmentTabs.showHowToDialog);
        setItemEnabled(99035, FragmentTabs.showLibraryTab);
        setItemEnabled(99036, FragmentTabs.showSettingsTab);
        setItemEnabled(99037, true);
        setItemEnabled(99003, true);
        setItemEnabled(99013, FragmentTabs.showPromotionBanner);
        // Both values come from the current session account; isInternalTester controls 99043, and
        // the flags' isEnabled controls 99019 and 990041.
        boolean isTester = ServiceLocator.getInstance().getSessionManager().getAccount().isInternalTester();
        // This local shadows the debugEnabled field; the field changes only through
        // setItemEnabled(990041, ...) two lines below.
        boolean debugEnabled = ServiceLocator.getInstance().getSessionManager().getAccount().getFlags().isEnabled();
        setItemEnabled(99019, debugEnabled);
        setItemEnabled(99043, isTester);
        setItemEnabled(990041, debugEnabled);
    }

    /**
     * Applies the same FragmentTabs mappings as applyMenuVisibility but forces 99019, 99043 and
     * 990041 off. It reads no session account, and it leaves 99034 at whatever it was last set to.
     */
    public void hideOptionalItems() {
        setItemEnabled(99027, FragmentTabs.showFeaturedAudioTab);
        setItemEnabled(99024, FragmentTabs.showFeaturedTab);
        setItemEnabled(99038, FragmentTabs.showMyLibraryTab);
        setItemEnabled(99039, FragmentTabs.showBrowseTab);
        setItemEnabled(99025, FragmentTabs.showFeaturedMagazineTab);
        setItemEnabled(99026, FragmentTabs.showFeaturedNewspaperTab);
        setItemEnabled(99023,FragmentTabs.showBannerTab);
        setItemEnabled(99028, FragmentTabs.showFollowTab);
        setItemEnabled(99022, FragmentTabs.showTopChartTab);
        setItemEnabled(99029, FragmentTabs.showNewReleaseTab);
        setItemEnabled(99020, true);
        setItemEnabled(99021, FragmentTabs.showFeaturedMagazines);
        setItemEnabled(99044, true);
        setItemEnabled(99030, FragmentTabs.showFeaturedBooks);
        setItemEnabled(99031, true);
        setItemEnabled(99040, FragmentTabs.showHelpTab);
        setItemEnabled(99032, FragmentTabs.showPromoTab);
        setItemEnabled(99033, FragmentTabs.showTopBanner);
        setItemEnabled(99045, FragmentTabs.showFeaturedNewspapers);
        setItemEnabled(99046, FragmentTabs.showFeaturedAudio);
        setItemEnabled(99042, FragmentTabs.showHowToDialog);
        setItemEnabled(99035, FragmentTabs.showLibraryTab);
        setItemEnabled(99036, FragmentTabs.showSettingsTab);
        setItemEnabled(99037, true);
        setItemEnabled(99003, true);
        setItemEnabled(99013, FragmentTabs.showPromotionBanner);
        setItemEnabled(99019, false);
        setItemEnabled(99043, false);
        setItemEnabled(990041, false);
    }

    /**
     * Stores isVisible in the flag that belongs to itemId; an unknown id is ignored without error.
     * Views are not refreshed here, so a caller must trigger a redraw, for example with
     * notifyDrawerChanged.
     */
    public void setItemEnabled(int itemId, boolean isVisible) {
        if (itemId == 99020) {
            loginEnabled = isVisible;
        } else if (itemId == 99021) {
            logoutEnabled = isVisible;
        } else if (itemId == 99044) {
            item99044Enabled = isVisible;
        } else if (itemId == 990041) {
            debugEnabled = isVisible;
        } else if (itemId == 99022) {
            promoEnabled = isVisible;
        } else if (itemId == 99023) {
            item99023Enabled = isVisible;
        } else if (itemId == 99024) {
            item99024Enabled = isVisible;
        } else if (itemId == 99025) {
            item99025Enabled = isVisible;
        } else if (itemId == 99026) {
            item99026Enabled = isVisible;
        } else if (itemId == 99027) {
            item99027Enabled = isVisible;
        } else if (itemId == 99028) {
            item99028Enabled = isVisible;
        } else if (itemId == 99029) {
            item99029Enabled = isVisible;
        } else if (itemId == 99038) {
            item99038Enabled = isVisible;
        } else if (itemId == 99039) {
            item99039Enabled = isVisible;
        } else if (itemId == 99030) {
            item99030Enabled = isVisible;
        } else if (itemId == 99031) {
            item99031Enabled = isVisible;
        } else if (itemId == 99032) {
            item99032Enabled = isVisible;
        } else if (itemId == 99040) {
            item99040Enabled = isVisible;
        }  else if (itemId == 99033) {
            item99033Enabled = isVisible;
        } else if (itemId == 99045) {
            item99045Enabled = isVisible;
        } else if (itemId == 99046) {
            item99046Enabled = isVisible;
        } else if (itemId == 99034) {
            item99034Enabled = isVisible;
        } else if (itemId == 99042) {
            item99042Enabled = isVisible;
        } else if (itemId == 99035) {
            item99035Enabled = isVisible;
        } else if (itemId == 99036) {
            item99036Enabled = isVisible;
        } else if (itemId == 99037) {
            item99037Enabled = isVisible;
        } else if (itemId == 99003) {
            item99003Enabled = isVisible;
        } else if (itemId == 99013) {
            item99013Enabled = isVisible;
        } else if (itemId == 99019) {
            item99019Enabled = isVisible;
        } else if (itemId == 99043){
            item99043Enabled = isVisible;
        }
    }

    /**
     * Every call builds a fresh SectionAdapter and fresh list adapters and sets them on
     * drawerList, but reuses the cached promo adapter after the first call.
     */
    public void setupMenu() {
        buildMenu(activity, drawerList, context);
    }

    /**
     * Stores the value only; the header shows it on the next redraw, and a null value makes the
     * header's equals check throw.
     */
    public void setPointCount(String pointCount) {
        this.pointCount = pointCount;
    }

    /**
     * Notifies only the adapter menuAdapter refers to, which after setupMenu is the one over
     * items1; it throws NullPointerException before setupMenu.
     */
    public void notifyMenuChanged() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Requires setupMenu to have run, since drawerAdapter is created there.
     */
    public void notifyDrawerChanged() {
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the item lists, wraps each one in an adapter and adds them as sections in a fixed
     * order: account, the promo grid, an untitled community list, books, the help list (only when
     * FragmentTabs.promotionShareEnabled is true), and then the rest. The parameters shadow the
     * fields of the same names.
     */
    private ListView buildMenu(Activity activity, ListView drawerList, Context context) {
        List<MenuItem2> items0 = new ArrayList<>();
        items0.add(new MenuItem2(99044, R.drawable.jy, context.getResources().getString(R.string.aA), false));
        items0.add(new MenuItem2(99021, R.drawable.iz, context.getResources().getString(R.string.bl), false));

        List<MenuItem2> pItems = new ArrayList<>();
        // A single placeholder item with id 0 and an empty label; the promo adapter counts one
        // row, and that row holds the whole tile grid.
        pItems.add(new MenuItem2(0, R.drawable.oX, "", false));

        List<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2(99022, R.drawable.lf, context.getResources().getString(R.string.fq), false));
        items.add(new MenuItem2(99023, R.drawable.nb, context.getResources().getString(R.string.iY), false));
        items.add(new MenuItem2(99028, R.drawable.jg, context.getResources().getString(R.string.co), false));
        items.add(new MenuItem2(99029, R.drawable.nk, context.getResources().getString(R.string.jJ), false));
        items.add(new MenuItem2(99039, R.drawable.oZ, context.getResources().getString(R.string.an), false));
        items.add(new MenuItem2(99038, R.drawable.hq, context.getResources().getString(R.string.K), false));
        items.add(new MenuItem2(99013, R.drawable.hs, context.getResources().getString(R.string.gH), true));
        items.add(new MenuItem2(99003, R.drawable.pa, context.getResources().getString(R.string.jj), false));

        List<MenuItem2> items2 = new ArrayList<>();
        items2.add(new MenuItem2(99030, R.drawable.gH, context.getResources().getString(R.string.fr), false));

        List<MenuItem2> help = new ArrayList<>();
        help.add(new MenuItem2(99040, R.drawable.kD, context.getResources().getString(R.string.eo), false));
        help.add(new MenuItem2(99032, R.drawable.kH, context.getResources().getString(R.string.eD), false));
        help.add(new MenuItem2(99033, R.drawable.kG, context.getResources().getString(R.string.ex), false));
        help.add(new MenuItem2(99045, R.drawable.kF, context.getResources().getString(R.string.et), false));
        help.add(new MenuItem2(99046, R.drawable.kE, context.getResources().getString(R.string.eq), false));

        List<MenuItem2> items1 = new ArrayList<>();
        items1.add(new MenuItem2(99042, R.drawable.jr, context.getResources().getString(R.string.jm), false));
        items1.add(new MenuItem2(99035, R.drawable.oY, context.getResources().getString(R.string.ca), false));
        items1.add(new MenuItem2(99036, R.drawable.jd, context.getResources().getString(R.string.hi), false));
        items1.add(new MenuItem2(99037, R.drawable.ma, context.getResources().getString(R.string.gx), false));

        // The "Internal Test" and "Debug" labels are literal strings rather than resources;
        // whether these rows are enabled comes from the tester and flags checks in
        // applyMenuVisibility.
        items1.add(new MenuItem2(99043, R.drawable.ma, "Internal Test", false));

        items1.add(new MenuItem2(99019, R.drawable.ma, "Debug", false));

        items1.add(new MenuItem2(990041, R.drawable.iz, context.getResources().getString(R.string.bc), false));

        // The order of these calls matters for menuAdapter: otherAdapter is created last, so the
        // field ends up pointing to it.
        ArrayAdapter<MenuItem2> accountAdapter = createMenuAdapter(activity, items0);
        ArrayAdapter<MenuItem2> booksAdapter = createMenuAdapter(activity, items2);
        ArrayAdapter<MenuItem2> sitesAdapter = createMenuAdapter(activity, help);
        ArrayAdapter<MenuItem2> communityAdapter = createMenuAdapter(activity, items);
        ArrayAdapter<MenuItem2> otherAdapter = createMenuAdapter(activity, items1);
        // On later calls this returns the cached adapter and ignores the new pItems list.
        ArrayAdapter<MenuItem2> createPromoAdapter = createPromoAdapter(activity, pItems);

        // Must run before the addSection calls below, because it is what creates drawerAdapter.
        buildUserSection();

        drawerAdapter.addSection(context.getResources().getString(R.string.dx), accountAdapter);
        drawerAdapter.addSection(context.getResources().getString(R.string.go), createPromoAdapter);
        // Added with an empty title; the header view hides both its title text and its container
        // for empty titles.
        drawerAdapter.addSection("", communityAdapter);
        drawerAdapter.addSection(context.getResources().getString(R.string.eM), booksAdapter);
        if (FragmentTabs.promotionShareEnabled) {
            drawerAdapter.addSection(context.getResources().getString(R.string.f), sitesAdapter);
        }
        drawerAdapter.addSection(context.getResources().getString(R.string.cD), otherAdapter);

        drawerList.setAdapter(drawerAdapter);

        return drawerList;
    }

    public String getPointCount(){
        return pointCount;
    }

    /**
     * Maps "-1" to "0", so the header hides the coin count, and stores any other value as given; a
     * null argument throws NullPointerException from equals.
     */
    public void setCoinCount(String coinCount) {
        if (coinCount.equals("-1")) {
            this.coinCount = "0";
        } else {
            this.coinCount = coinCount;
        }
    }

    /**
     * Creates the SectionAdapter with a header adapter whose getView inflates a new view on every
     * call and never reuses convertView. Header position 0 gets the profile layout R.layout.gL,
     * and every other position gets the plain header layout R.layout.gM.
     */
    private void buildUserSection() {
        drawerAdapter = new SectionAdapter(activity, new ArrayAdapter<String>(activity, R.layout.gM) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view;
                if (position == 0) {
                    view = View.inflate(getContext(), R.layout.gL, null);

                    ImageView avatar = (ImageView) view.findViewById(R.id.lc);
                    TextView fullName = (TextView) view.findViewById(R.id.CI);
                    TextView balance = (TextView) view.findViewById(R.id.CJ);
                    TextView userPointCount = (TextView) view.findViewById(R.id.Dn);
                    TextView userCoinCount = (TextView) view.findViewById(R.id.Dg);
                    TextView loginBtn = (TextView) view.findViewById(R.id.CO);
                    TextView emailTv = (TextView) view.findViewById(R.id.Db);

                    LinearLayout profileContainer = (LinearLayout) view.findViewById(R.id.oE);
                    // Closes the drawer at once; after the delay a logged-out user triggers action
                    // 901, and a logged-in one gets the SettingsAdapter dialog on the support
                    // fragment manager. The login state is checked when the runnable runs, not at
                    // the moment of the tap.
                    profileContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!ServiceLocator.getInstance().getSessionManager().isLoggedIn()){
                                        callback.onActionSelected(901);
                                    } else {
                                        new SettingsAdapter(activity, loginDialogHost, false).show(fragmentActivity.getSupportFragmentManager(), "USER_PROFILE_DIALOG_FRAGMENT_TAG");
                                    }
                                }
                            }, MENU_DELAY_MS);
                            drawerLayout.closeDrawer(drawerList);
                        }
                    });

                    RelativeLayout tV = (RelativeLayout) view.findViewById(R.id.tV);
                    RelativeLayout tU = (RelativeLayout) view.findViewById(R.id.tU);

                    // The two badge containers are shown or hidden independently from FragmentTabs
                    // flags, and both share drawerClickListener.
                    if (FragmentTabs.showNotificationBadge) {
                        tV.setVisibility(View.VISIBLE);
                    } else {
                        tV.setVisibility(View.GONE);
                    }

                    if (FragmentTabs.showMessageBadge) {
                        tU.setVisibility(View.VISIBLE);
                    } else {
                        tU.setVisibility(View.GONE);
                    }

                    tV.setOnClickListener(drawerClickListener);
                    tU.setOnClickListener(drawerClickListener);

                    // For example, setPointCount("12") shows "12", while setCoinCount("-1") stores
                    // "0" and hides the coin view. The text is written in both branches.
                    if (pointCount.equals("0")) {
                        userPointCount.setVisibility(View.GONE);
                        userPointCount.setText(pointCount);
                    } else {
                        userPointCount.setVisibility(View.VISIBLE);
                        userPointCount.setText(pointCount);
                    }

                    if (coinCount.equals("0")) {
                        userCoinCount.setVisibility(View.GONE);
                        userCoinCount.setText(coinCount);
                    } else {
                        userCoinCount.setVisibility(View.VISIBLE);
                        userCoinCount.setText(coinCount);
                    }

                    String justUsername = ServiceLocator.getInstance().getSessionManager().getAccount().getUserName();
                    String sessionEmail = "";
                    // The username "Guest" gives the logged-out layout: the name shows "Guest",
                    // the email is blank and hidden, and the login button replaces the balance
                    // view.
                    if ("Guest".equals(justUsername)) {
                        balance.setVisibility(View.GONE);
                        loginBtn.setVisibility(View.VISIBLE);
                        emailTv.setVisibility(View.GONE);
                    } else {
                        // Session data takes priority over the profile for both the name and the
                        // email; the profile is used only when getSessionData() returns null.
                        if (ServiceLocator.getInstance().getSessionManager().getAccount().getSessionData() != null) {
                            justUsername = ServiceLocator.getInstance().getSessionManager().getAccount().getSessionData().getName();
                        } else {
                            justUsername = ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getName();
                        }

                        if (ServiceLocator.getInstance().getSessionManager().getAccount().getSessionData() != null) {
                            sessionEmail = ServiceLocator.getInstance().getSessionManager().getAccount().getSessionData().getEmail();
                        } else {
                            sessionEmail = ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getEmail();
                        }
                        emailTv.setVisibility(View.VISIBLE);
                        balance.setVisibility(View.VISIBLE);
                        loginBtn.setVisibility(View.GONE);
                    }
                    emailTv.setText(sessionEmail);
                    fullName.setText(justUsername);

                    AccountData sessionData = ServiceLocator.getInstance().getSessionManager().getAccount().getSessionData();

                    // The remote avatar is loaded and cropped to a circle only when the user is
                    // logged in and has a non-empty image URL; otherwise Glide shows the default
                    // drawable without a transform.
                    if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()  && sessionData != null && sessionData.getImageUrl() != null && !sessionData.getImageUrl().isEmpty()) {
                        Glide.with(avatar.getContext())
                                .load(sessionData.getImageUrl())
                                .transform(new CircleTransform(avatar.getContext()))
                                .into(avatar);
                    } else {
                        Glide.with(avatar.getContext())
                                .load(R.drawable.pA)
                                .into(avatar);
                    }

                } else {
                    view = View.inflate(getContext(), R.layout.gM, null);
                }

                // Empty titles hide the text and its container. Since every view is freshly
                // inflated, the non-empty branch does not need to restore visibility.
                String section = getItem(position);
                TextView textView = (TextView) view.findViewById(R.id.Ds);
                LinearLayout sectionLinear = (LinearLayout) view.findViewById(R.id.nP);
                if (!section.isEmpty()) {
                    textView.setText(section);
                } else {
                    sectionLinear.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }

                return view;
            }
        });
    }

    /**
     * Applies each row's enable flag, sets extra state for some ids and then sets the highlight.
     * Enabled rows 99021 and 99044 also get a subtitle and the tooltip listener. Row 99013 shows
     * the cart size as a badge whether or not it is enabled. Ids without a branch are always
     * enabled.
     */
    private void bindMenuItem(MenuItemView menuView, int id) {
        if (id == 99020) {
            if (loginEnabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99021) {
            if (logoutEnabled) {
                menuView.enable();
                // The subtitle appears only on enabled 99021 and 99044 rows, because getView
                // resets it to hidden before calling here.
                menuView.setSubtitle(true, context.getString(R.string.bm));
                menuView.setTooltipListener(tooltipListener);
                menuView.setContentDescription(context.getString(R.string.lj));
            } else {
                menuView.disable();
            }
        } else if (id == 99044) {
            if (item99044Enabled) {
                menuView.enable();
                menuView.setSubtitle(true, context.getString(R.string.aB));
                menuView.setTooltipListener(tooltipListener);
                menuView.setContentDescription(context.getString(R.string.lh));
            } else {
                menuView.disable();
            }
        } else if (id == 990041) {
            if (debugEnabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99022) {
            if (promoEnabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lx));
            } else {
                menuView.disable();
            }
        } else if (id == 99023){
            if (item99023Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lC));
            } else {
                menuView.disable();
            }
        } else if (id == 99024) {
            if (item99024Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99025) {
            if (item99025Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99026) {
            if (item99026Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99027) {
            if (item99027Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99028) {
            if (item99028Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lm));
            } else {
                menuView.disable();
            }
        } else if (id == 99029) {
            if (item99029Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lF));
            } else {
                menuView.disable();
            }
        }  else if (id == 99038) {
            if (item99038Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lf));
            } else {
                menuView.disable();
            }
        } else if (id == 99039) {
            if (item99039Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lg));
            } else {
                menuView.disable();
            }
        } else if (id == 99030) {
            if (item99030Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.ly));
            } else {
                menuView.disable();
            }
        } else if (id == 99031) {
            if (item99031Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99040){
            if(item99040Enabled){
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99032) {
            if (item99032Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lt));
            } else {
                menuView.disable();
            }
        } else if (id == 99033) {
            if (item99033Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99045) {
            if (item99045Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lu));
            } else {
                menuView.disable();
            }
        } else if (id == 99046){
            if (item99046Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.ls));
            } else {
                menuView.disable();
            }
        } else if (id == 99034) {
            if (item99034Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99042) {
            if (item99042Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lE));
            } else {
                menuView.disable();
            }
        } else if (id == 99035) {
            if (item99035Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.ll));
            } else {
                menuView.disable();
            }
        } else if (id == 99036) {
            if (item99036Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lB));
            } else {
                menuView.disable();
            }
        } else if (id == 99037) {
            if (item99037Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lz));
            } else {
                menuView.disable();
            }
        } else if (id == 99003) {
            if (item99003Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lD));
            } else {
                menuView.disable();
            }
        } else if (id == 99013) {
            if (item99013Enabled) {
                menuView.enable();
                menuView.setContentDescription(context.getString(R.string.lA));
            } else {
                menuView.disable();
            }
            // The badge follows the cart size every time the row is drawn: three cart items show
            // "3", and an empty cart clears the badge.
            int cartSize = PaymentFragment.PaymentCart.getItems().size();
            if (cartSize != 0) {
                menuView.setBadgeText(String.valueOf(cartSize));
            } else {
                menuView.clearBadge();
            }
        } else if (id == 99019) {
            if (item99019Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else if (id == 99043) {
            if (item99043Enabled) {
                menuView.enable();
            } else {
                menuView.disable();
            }
        } else {
            menuView.enable();
        }

        // Runs for every id after the enable step. Recycled views are explicitly deselected, so
        // only the row whose id equals selectedId stays highlighted.
        if (selectedId == id) {
            menuView.select();
        } else {
            menuView.deselect();
        }
    }

    /**
     * Stores the id only; both the list rows and the grid tiles pick it up on their next redraw.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Builds an ArrayAdapter with resource 0 and no backing array; getCount, getItem and getView
     * all read the given list directly. Each call also replaces the menuAdapter field.
     */
    private ArrayAdapter<MenuItem2> createMenuAdapter(Context context, final List<MenuItem2> data) {
        menuAdapter = new ArrayAdapter<MenuItem2>(context, 0) {
            @Override
            public MenuItem2 getItem(int position) {
                return getMenuItem(position);
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Assumes any recycled view is a MenuItemView; a view of another class would throw
                // ClassCastException here.
                MenuItemView menuView = (MenuItemView) view;
                if (menuView == null) {
                    menuView = new MenuItemView(getContext());
                }

                menuView.setMenuItem(getMenuItem(position));
                TextView tv = (TextView) menuView.findViewById(R.id.CL);
                // The title colour is forced to white on every bind, whatever the row layout sets.
                tv.setTextColor(Color.parseColor("#ffffff"));
                // Clears any subtitle left on a recycled view before bindMenuItem decides whether
                // this row needs one.
                menuView.setSubtitle(false, "");
                bindMenuItem(menuView, data.get(position).getId());
                return menuView;
            }

            @Override
            public int getCount() {
                return data.size();
            }

            public MenuItem2 getMenuItem(int position) {
                return data.get(position);
            }
        };

        return menuAdapter;
    }

    /**
     * Built once and cached. It collects (title, drawable id as a decimal string) pairs for the
     * categories enabled in FragmentTabs, in the order magazine, magazineFeatured,
     * newspaperFeatured, audioFeatured, novel, video, disney. It shows them as a two-column
     * RecyclerView grid inside the single list row of the promo section.
     */
    private ArrayAdapter<MenuItem2> createPromoAdapter(Context context, final List<MenuItem2> data)  {
        if (promoAdapter != null) {
            return promoAdapter;
        }

        // The pair values hold drawable resource ids as strings; bindHolder turns them back into
        // ints with Integer.parseInt before loading them with Glide.
        final List<BasicNameValuePair> list = new ArrayList<>();

        final Resources resources = activity.getResources();
        final String magazine = resources.getString(R.string.H);
        final String magazineFeatured = resources.getString(R.string.dz);
        final String newspaperFeatured = resources.getString(R.string.dX);
        final String audioFeatured = resources.getString(R.string.y);
        final String novel = resources.getString(R.string.bq);
        final String disney = resources.getString(R.string.ej);
        final String video = resources.getString(R.string.jv);

        if(FragmentTabs.showFeaturedTab){
            list.add(new BasicNameValuePair(magazine, String.valueOf(R.drawable.ha)));
        }

        if(FragmentTabs.showFeaturedMagazineTab){
            list.add(new BasicNameValuePair(magazineFeatured, String.valueOf(R.drawable.jR)));
        }

        if(FragmentTabs.showFeaturedNewspaperTab){
            list.add(new BasicNameValuePair(newspaperFeatured, String.valueOf(R.drawable.ks)));
        }

        if(FragmentTabs.showFeaturedAudioTab){
            list.add(new BasicNameValuePair(audioFeatured, String.valueOf(R.drawable.gN)));
        }

        if(FragmentTabs.showNovelTab){
            list.add(new BasicNameValuePair(novel, String.valueOf(R.drawable.im)));
        }

        if(FragmentTabs.showVideoTab){
            list.add(new BasicNameValuePair(video, String.valueOf(R.drawable.mt)));
        }

        if(FragmentTabs.showDisneyTab){
            list.add(new BasicNameValuePair(disney, String.valueOf(R.drawable.kA)));
        }

        // ArrayAdapter's getView, used once below, inflates R.layout.gD and fills R.id.Fi from the
        // data item.
        promoAdapter = new ArrayAdapter<MenuItem2>(context, R.layout.gD, R.id.Fi, data) {
            // Built on the first getView call and returned for every later call, so convertView is
            // ignored after that.
            private View headerView;
            // Caches the title, icon and badge views of one R.layout.gE tile; its itemView field
            // holds the same view as RecyclerView.ViewHolder's own.
            protected class GridViewHolder extends RecyclerView.ViewHolder {
                public View itemView;
                public TextView titleText;
                public ImageView iconView;
                public LinearLayout badgeLayout;

                public GridViewHolder(View itemView) {
                    super(itemView);
                    this.itemView = itemView;
                    this.titleText = (TextView) itemView.findViewById(R.id.Fh);
                    this.iconView = (ImageView) itemView.findViewById(R.id.lW);
                    this.badgeLayout = (LinearLayout) itemView.findViewById(R.id.Ge);
                }
            }

            @Override
            public MenuItem2 getItem(final int position) {
                return getMenuItem(position);
            }

            private RecyclerView gridView;
            private MeasuredGridLayoutManager gridLayoutManager;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The first call inflates the row, finds the RecyclerView R.id.tF and gives it a
                // two-column MeasuredGridLayoutManager with the span lookup and the grid adapter.
                if (headerView == null) {
                    headerView = super.getView(position, convertView, parent);
                    gridView = (RecyclerView) headerView.findViewById(R.id.tF);
                    gridLayoutManager = new MeasuredGridLayoutManager(getContext(), 2);
                    applySpanLookup(gridLayoutManager);
                    gridView.setLayoutManager(gridLayoutManager);
                    gridView.setAdapter(gridItemAdapter);
                }

                View selectedView = null;

                // Resets every laid-out tile to background R.drawable.ro and pairs the i-th child
                // with list entry i to find the tile that matches selectedId; 99024 to 99027 and
                // 99047 to 99049 are the same ids that tile clicks assign.
                for (int i = 0; i < gridView.getChildCount(); i++){
                    View v = gridView.getChildAt(i);
                    GridViewHolder holder = (GridViewHolder) gridView.getChildViewHolder(v);
                    String text = list.get(i).getName();
                    setBackgroundCompat(v, getContext().getResources().getDrawable(R.drawable.ro));

                    if (selectedId == 99024 && text.equals(magazine)) {
                        selectedView = holder.itemView;
                    } else if (selectedId == 99025 && text.equals(magazineFeatured)) {
                        selectedView = holder.itemView;
                    } else if (selectedId == 99026 && text.equals(newspaperFeatured)) {
                        selectedView = holder.itemView;
                    } else if (selectedId == 99027 && text.equals(audioFeatured)) {
                        selectedView = holder.itemView;
                    } else if (selectedId == 99047 && text.equals(novel)) {
                        selectedView = holder.itemView;
                    } else if (selectedId == 99048 && text.equals(disney)) {
                        selectedView = holder.itemView;
                    } else if (selectedId == 99049 && text.equals(video)){
                        selectedView = holder.itemView;
                    }
                }

                // Only the matched tile gets R.drawable.rk; when selectedId belongs to a list row,
                // every tile keeps R.drawable.ro.
                if (selectedView != null) {
                    setBackgroundCompat(selectedView, getContext().getResources().getDrawable(R.drawable.rk));
                }

                return headerView;
            }

            private void applySpanLookup(GridLayoutManager layoutManager) {
                // With an odd item count the last item spans both columns
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With five tiles, positions 0 to 3 take one column each and position 4
                        // takes both; with four tiles, all four take one column.
                        return list.size() % 2 != 0 && position == list.size() - 1 ? 2 : 1;
                    }
                });
            }

            @Override
            public int getCount() {
                // The data list is the single placeholder, so this is 1 and the grid appears as
                // one list row.
                return data.size();
            }

            public MenuItem2 getMenuItem(int position) {
                return data.get(position);
            }

            // A holder is added on each bind, so a rebound holder can appear more than once; tile
            // clicks walk this list to reset every background, and resetting one twice changes
            // nothing.
            List<GridViewHolder> boundHolders = new ArrayList<>();
            // Shows one tile per entry of list, with a single view type.
            protected class GridAdapter extends RecyclerView.Adapter<GridViewHolder>{
                @Override
                public void onBindViewHolder(GridViewHolder holder, int position) {
                    bindHolder(holder, position);
                }

                @Override
                public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
                    return createHolder(viewGroup, viewtype);
                }

                @Override
                public int getItemViewType(int position) {
                    return super.getItemViewType(position);
                }

                public GridViewHolder createHolder(ViewGroup viewGroup, int viewType){
                    // Inflated with the parent for layout parameters but not attached, because
                    // RecyclerView adds the view itself.
                    View itemView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.gE, viewGroup, false);

                    GridViewHolder holder = new GridViewHolder(itemView);

                    return holder;
                }

                /**
                 * Loads the icon from the stored drawable id, sets the title and picks a content
                 * description by comparing the title case-insensitively with each category string.
                 * Only the video tile makes its badge visible.
                 */
                public void bindHolder(final GridViewHolder holder, final int position){
                    Glide.with(getContext())
                            .load(Integer.parseInt(list.get(position).getValue())).into(holder.iconView);

                    final String text = list.get(position).getName();
                    holder.titleText.setText(text);
                    boundHolders.add(holder);

                    String contentDescription = "";

                    if (text.equalsIgnoreCase(magazine)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.le);
                    } else if (text.equalsIgnoreCase(magazineFeatured)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.ln);
                    } else if (text.equalsIgnoreCase(newspaperFeatured)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.lp);
                    } else if (text.equalsIgnoreCase(audioFeatured)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.ld);
                    } else if (text.equalsIgnoreCase(novel)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.lk);
                    } else if (text.equalsIgnoreCase(disney)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.lr);
                    } else if (text.equalsIgnoreCase(video)) {
                        contentDescription = DrawerMenu.this.context.getString(R.string.li);
                        holder.badgeLayout.setVisibility(View.VISIBLE);
                    }

                    holder.itemView.setContentDescription(contentDescription);

                    // tooltipText and category live on this listener, so values set by one click
                    // remain for the next click on the same tile. Only tooltipText is passed as
                    // the first openSection argument.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        String tooltipText = "";
                        String category = "";

                        @Override
                        public void onClick(View v) {
                            // Clears the highlight on every bound tile before the clicked one is
                            // marked.
                            for (int i = 0; i < boundHolders.size(); i++) {
                                GridViewHolder viewHolder = boundHolders.get(i);
                                setBackgroundCompat(viewHolder.itemView, getContext().getResources().getDrawable(R.drawable.ro));
                            }
                            final String text = list.get(position).getName();
                            final Drawable selectedDrawable = getContext().getResources().getDrawable(R.drawable.rk);

                            if (text.equalsIgnoreCase(magazine)) {
                                tooltipText = getContext().getString(R.string.mh);
                                category = magazine;

                                // selectedId changes at click time, before the delayed
                                // openSection, so a redraw in between already shows this tile as
                                // selected.
                                selectedId = 99024;
                            } else if (text.equalsIgnoreCase(magazineFeatured)) {
                                tooltipText = getContext().getString(R.string.rD);
                                category = magazineFeatured;

                                selectedId = 99025;
                            } else if (text.equalsIgnoreCase(newspaperFeatured)) {
                                tooltipText = getContext().getString(R.string.sz);
                                category = newspaperFeatured;

                                selectedId = 99026;
                            } else if (text.equalsIgnoreCase(audioFeatured)) {
                                tooltipText = getContext().getString(R.string.md);
                                category = audioFeatured;

                                selectedId = 99027;
                            } else if (text.equalsIgnoreCase(novel)) {
                                tooltipText = getContext().getString(R.string.nZ);
                                category = novel;

                                selectedId = 99047;
                            } else if (text.equalsIgnoreCase(disney)) {
                                tooltipText = getContext().getString(R.string.sH);
                                category = disney;

                                selectedId = 99048;
                            } else if (text.equalsIgnoreCase(video)){
                                tooltipText = getContext().getString(R.string.nE);
                                category = video;

                                selectedId = 99049;
                            }

                            // Both strings stay empty only when the title matches no category;
                            // then nothing is opened, the drawer stays open and every tile has
                            // just lost its highlight.
                            if (!TextUtils.isEmpty(tooltipText) && !TextUtils.isEmpty(category)) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShopStateHolder.getInstance().getCallback().openSection(tooltipText, category);
                                    }
                                }, MENU_DELAY_MS);

                                setBackgroundCompat(v, selectedDrawable);
                                drawerLayout.closeDrawer(drawerList);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return list.size();
                }
            }

            // Field initializers run when the anonymous adapter is constructed, so this is already
            // non-null when the first getView attaches it to the grid.
            private RecyclerView.Adapter gridItemAdapter = new GridAdapter();
        };
        return promoAdapter;
    }

    public String getCoinCount() {
        return coinCount;
    }

    /**
     * View.setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
     * setBackgroundDrawable.
     */
    private void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Assumes the Application is an AnalyticsApplication, or the cast throws ClassCastException.
     * It sets the screen name on the app tracker, where it stays for later hits, and sends one
     * screen-view hit.
     */
    private void trackScreen(String screenName) {
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Screen name logged for row 99035.
     */
    private String getFaqKey(){
        return "faq";
    }

    /**
     * Screen name logged for row 99036.
     */
    private String getSupportKey(){
        return "support";
    }

    /**
     * Screen name logged for row 99037.
     */
    private String getSettingsKey(){
        return "settings";
    }

    /**
     * Screen name logged for row 99022.
     */
    private String getPromoCodeKey(){
        return "promotional-code";
    }
}
