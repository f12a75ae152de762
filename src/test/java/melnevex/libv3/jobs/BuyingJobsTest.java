/*
 * Tests drive the app's buying flows end to end under Robolectric: each test signs an account in
 * through start, opens an item page through the shop callback, taps its buy button and reads the
 * rows of the options dialog, then follows one channel into the cart, its payment picker, a
 * started payment activity or a dialog. Outcomes are checked on started intents' extras, dialog
 * and toast texts, local databases, and the user's library fetched straight from the backend by
 * library(). Some state outlives a test: the cart's static lists, the signed-in session and
 * FragmentTabs' static SMART fields, so start clears the first two and the token test restores the
 * last in a finally block. Helpers wait by settling for fixed times or polling, not by callbacks.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.R;
import melnevex.libv3.older.PurchaseManager;
import melnevex.libv3.older.V3_BuyWebView;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.service.play.billing.PaidPlayStore;
import melnevex.libv3.service.shop.payment.dialog.SMARTAirtimeDialog;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.feature.courses.CoursesOnlineFeaturedFragment;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.base.fragments.QuickSettingDialog;
import melnevex.libv3.ui.base.fragments.RestorePurchaseFragment;
import melnevex.libv3.ui.base.fragments.SubscribedMagazinesFragment;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.purchase.PurchaseOptionView;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.ui.topseller.EbookDetailFragment;
import melnevex.libv3.ui.topseller.Showdetailebook;
import melnevex.libv3.utilities.SettingsActivity;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * From the program's start and an item's detail page: the purchase options the backend
 * offers, the cart and its payment page, SMART airtime and AIS charging, a free book, a free course
 * and a sandbox item landing in the library, Google Play refusing as unpaid (and restoring nothing),
 * vouchers, and the subscribed magazines.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyingJobsTest {

    /**
     * The activity of the current test, replaced by every start call; all instance helpers read
     * it, so none of them may run before start.
     */
    private FragmentTabs tabs;

    /**
     * Uses the default device id, so only the tester's sandbox test needs to name a device.
     */
    private void start(String email, String password) {
        start("robo-phone", email, password);
    }

    private void start(String device, String email, String password) {
        tabs = Shop.start();
        // Set after Shop.start and before the sign-in, so the sign-in below runs with this test's
        // device id.
        AppConfig.deviceId = device;
        // the cart of an earlier test of this class is still in its static lists
        PaymentFragment.PaymentCart.getItems().clear();
        PaymentFragment.PaymentCart.getGroupKeys().clear();
        PaymentFragment.PaymentCart.getPayInfos().clear();
        // The total is reset along with the three lists, so cart totals such as 140.24 reflect
        // only this test's item.
        PaymentFragment.PaymentCart.resetTotal();
        // the session of an earlier test of this class is still on
        if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            // Signing out and settling first lets signIn below start from a signed-out session
            // instead of staying on the earlier account.
            tabs.onSignOut();
            Shop.settle(500);
        }
        Shop.signIn(tabs, email, password);
    }

    /** Opens the item's page as a tapped shop cell does and waits for its buy button. */
    private Showdetailebook detail(String code) {
        return page("melnevex://shop/book/detail?id=" + code, code);
    }

    private Showdetailebook page(String link, String code) {
        // The link is opened as book content under the "Books" title, the same for the magazine
        // issue links passed to page.
        tabs.getShopCallback().openContent(ContentType.BOOK.getIntValue(), link, "Books", null);
        // Polls at most 60 times at 250 ms, about 15 s of settled time; the page counts as loaded
        // once its view tree holds more than three non-empty texts, then gets another 500 ms
        // before use.
        for (int i = 0; i < 60; i++) {
            Shop.settle(250);
            EbookDetailFragment page = Shop.fragment(tabs, EbookDetailFragment.class);
            Showdetailebook view = page == null ? null : Shop.find(page.getView(), Showdetailebook.class);
            if (view != null && texts(view, new ArrayList<String>()).size() > 3) {
                Shop.settle(500);
                return view;
            }
        }
        // Reached only when no poll found a loaded page; the message names the code that failed.
        throw new AssertionError("no detail page of " + code);
    }

    /** Taps the page's buy button: the options dialog, or null when the one option was bought at once. */
    private PurchaseOptionsLauncher.OptionsDialog tapBuy(Showdetailebook page) {
        page.buyButton.performClick();
        // The 3000 ms settle lets the option request finish before the lookup; a null result is
        // what the free book test expects.
        Shop.settle(3000);
        return Shop.fragment(tabs, PurchaseOptionsLauncher.OptionsDialog.class);
    }

    /** Signs the reader in and puts the second of the item's offered options in the cart. */
    private void cartSecondOption(String code, String offered) {
        start("reader@mail.example", "secret1");
        PurchaseOptionsLauncher.OptionsDialog dialog = tapBuy(detail(code));
        // Asserting the full list first pins which channel row 1 is, for example WEB_PHP for
        // nv-2001 and SMART for nv-2003.
        assertEquals(offered, options(dialog).toString());
        // Tapping the row's icon puts the option in the cart, as the web channel does in the first
        // test.
        row(dialog, 1).getIconView().performClick();
        Shop.settle(2500);
    }

    /** The options the dialog lists, as type, purchase code and method. */
    private static List<String> options(PurchaseOptionsLauncher.OptionsDialog dialog) {
        // The first ListView in the dialog's view tree holds the options.
        ListView list = Shop.find(dialog.getView(), ListView.class);
        List<String> options = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PurchaseItem item = (PurchaseItem) list.getAdapter().getItem(i);
            // Gives strings such as "other pc.bk-1001 WEB_TH"; an empty method leaves a trailing
            // space, as in "other pc.nv-2003 ".
            options.add(item.getPriceItemType() + " " + item.getPurchaseCode() + " " + item.getPurchaseMethod());
        }
        return options;
    }

    /** The option's row as the dialog shows it. */
    private static PurchaseOptionView row(PurchaseOptionsLauncher.OptionsDialog dialog, int position) {
        ListView list = Shop.find(dialog.getView(), ListView.class);
        // A fresh row the adapter builds for that position with no view to reuse, not the row
        // attached to the list; tests read and click it directly.
        return (PurchaseOptionView) list.getAdapter().getView(position, null, list);
    }

    /** The cart's card of a channel, opened from the drawer's cart entry. */
    private View cartCard(String channel) {
        // The drawer entry with this id opens the PaymentFragment looked up next.
        Shop.tapDrawer(tabs, 99013);
        PaymentFragment cart = Shop.fragment(tabs, PaymentFragment.class);
        ListView list = (ListView) cart.getView().findViewById(R.id.payment_list);
        // The card's position is the channel's index in the cart's group keys, so the channel must
        // already be in the cart; with a WEB_TH item only, WEB_TH is position 0.
        return list.getAdapter().getView(PaymentFragment.PaymentCart.getGroupKeys().indexOf(channel), null, list);
    }

    /** Picks a payment channel in the card's picker; returns the payment page then started. */
    private Intent pay(View card, int channel, int channels) {
        // Returns null when the channel starts no payment page, which the SMART tests assert.
        pick(card, channel, channels);
        return started(V3_BuyWebView.class);
    }

    private static void pick(View card, int channel, int channels) {
        // The card's pay button opens the picker dialog; the count check pins how many payment
        // ways the channel lists, three for WEB_PHP.
        card.findViewById(R.id.card_pay).performClick();
        Shop.settle(500);
        ListView picker = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(channels, picker.getAdapter().getCount());
        // Position and id are both the channel index, with the row view the adapter builds for it.
        picker.performItemClick(picker.getAdapter().getView(channel, null, picker), channel, channel);
        Shop.settle(2500);
    }

    /** Opens an entry of the account group of the drawer's quick settings. */
    private void openAccountPage(int child) {
        // The drawer entry with this id opens the quick settings dialog looked up next.
        Shop.tapDrawer(tabs, 99037);
        QuickSettingDialog settings = Shop.fragment(tabs, QuickSettingDialog.class);
        ExpandableListView list = (ExpandableListView) settings.getView().findViewById(R.id.expandable_list);
        // Group 0 must be expanded, or its children have no flat position to click.
        list.expandGroup(0);
        // Maps child of group 0 to its row in the flat list; child 3 opens the restore page, child
        // 1 the subscribed magazines.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, flat, flat);
        Shop.settle(2000);
    }

    /** The user's library on the backend. */
    private static String library() throws Exception {
        // Asks the user service for the signed-in user's whole library, using the session's user
        // id in the path and its access token in the Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.getUserServiceUrl() + "user/"
                + ServiceLocator.getInstance().getSession().getUser().getUserId() + "/app/melnevex/library/all").openConnection();
        c.setRequestProperty("Authorization", "Token token=\"" + ServiceLocator.getInstance().getSession().getUser().getAccessToken() + "\"");
        InputStream in = c.getInputStream();
        // The \A delimiter makes the whole body one token; tests only check whether an item code
        // appears anywhere in it.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static List<String> texts(View v, List<String> out) {
        // Collects non-empty texts depth-first in child order, so a row's texts come in layout
        // order, as in "[132.30 THB, 30% off]".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private Intent started(Class<?> type) {
        Intent started = shadowOf(tabs).getNextStartedActivity();
        // Each call takes the next started intent off the queue, so intents of other classes
        // skipped here are gone for later calls; null when none matches.
        while (started != null && !type.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(tabs).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void theBuyButtonOffersTheChannelsAndTheCartOpensThePaymentPageOfTheOrder() throws Exception {
        start("reader@mail.example", "secret1");
        // bk-1001 carries a 30% promotion on a price of 189.
        PurchaseOptionsLauncher.OptionsDialog dialog = tapBuy(detail("bk-1001"));

        // no sandbox item for a plain reader: the web channel with its banks, and Google Play
        assertEquals("[other pc.bk-1001 WEB_TH, inapp gp.bk-1001 Google Play]", options(dialog).toString());
        // the promotion's price: 189 less 30%
        assertEquals("[132.30 THB, 30% off]", texts(row(dialog, 0), new ArrayList<String>()).toString());

        // the web channel puts the book in the cart
        row(dialog, 0).getIconView().performClick();
        // The wait lets the cart take the item before the size check.
        Shop.settle(2500);
        assertEquals(1, PaymentFragment.PaymentCart.getItems().size());
        assertEquals("pc.bk-1001", PaymentFragment.PaymentCart.getItems().get(0).getItemId2());

        // Opening the cart shows the WEB_TH card, the channel of the item just added.
        View card = cartCard("WEB_TH");
        List<String> shown = texts(card, new ArrayList<String>());
        // 132.30 with the 6% tax the label names
        assertTrue(shown.toString(), shown.contains("140.24 THB"));

        // the credit card channel: the payment page of the order the backend opened
        Intent page = pay(card, 0, 2);
        // The url must end in the backend's order reference ORD100001 followed by digits.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("https://www\\.paysbuy\\.com/api_payment/paynow\\.aspx\\?refid=ORD100001-\\d+"));
        // Setting the activity up loads the intent's url into its web view.
        V3_BuyWebView web = Robolectric.buildActivity(V3_BuyWebView.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the payment page alone adds nothing to the library.
        assertFalse(library().contains("bk-1001"));

        // the gateway's return to the app closes the cart
        cartCard("WEB_TH");
        // The finish link is handled as a shop link from the running app.
        new ShopLinkHandler(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager()).handleLink("melnevex://on_purchase/finish", "");
        Shop.settle(500);
        assertNull(Shop.fragment(tabs, PaymentFragment.class));
    }

    @Test
    public void theWebPhpGatewayOpensThePaymentPageOfItsCheckout() throws Exception {
        cartSecondOption("nv-2001", "[other pc.nv-2001 WEB_TH, other pc.nv-2001 WEB_PHP, other pc.nv-2001 WEB_VN, other pc.nv-2001 WEB_MY, inapp gp.nv-2001 Google Play]");

        // WEB_PHP's cards, banks and PayPal; the credit card opens the checkout's page for the result
        Intent page = pay(cartCard("WEB_PHP"), 0, 3);
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("https://payments\\.example/web_php/CC\\?ref=WP100001-\\d+"));
        // This gateway's intent carries type 104, which the WEB_VN intent has no extra for at all.
        assertEquals(104, page.getIntExtra("type", 0));
        assertFalse(library().contains("nv-2001"));
    }

    @Test
    public void aMagazinesPageOffersItsSubscriptionsAfterTheIssue() throws Exception {
        start("reader@mail.example", "secret1");
        // A magazine issue link, opened through page with the issue code for the failure message.
        PurchaseOptionsLauncher.OptionsDialog dialog = tapBuy(page("melnevex://shop/magazine/issue?id=mg-tech-2649", "mg-tech-2649"));

        // the issue's own options, then the backend's plans of the magazine (4 and 12 issues) per channel
        assertEquals("[other pc.mg-tech-2649 WEB_TH, inapp gp.mg-tech-2649 Google Play, other sub.mg-tech.4 WEB_TH, other sub.mg-tech.12 WEB_TH, "
                + "inapp gp.sub.mg-tech.4 Google Play, inapp gp.sub.mg-tech.12 Google Play]", options(dialog).toString());
        // Row 2 is the first plan, sub.mg-tech.4 on WEB_TH, shown at 160.00 THB.
        List<String> shown = texts(row(dialog, 2), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("160.00 THB"));
    }

    @Test
    public void googlePlayIsRefusedAsUnpaid() throws Exception {
        start("reader@mail.example", "secret1");
        PurchaseOptionsLauncher.OptionsDialog dialog = tapBuy(detail("bk-1005"));

        // Row 1 is the store option, whose product gp.bk-1005 the log and intent checks below
        // name.
        row(dialog, 1).getIconView().performClick();
        Shop.settle(2000);
        // the tap is logged as the purchase's first step, kept on the phone and sent to the log server
        UserPurchaseLogInfo logged = OrmUserPurchaseLogDbManager.INSTANCE.getAllPurchaseLogInfo().get(0);
        assertEquals("USER_CLICK_BUY_BUTTON gp.bk-1005 true", logged.getActionCode() + " " + logged.getProductId() + " " + logged.isLoggedToServer());
        Intent started = started(BuyActivity.class);
        assertNotNull(started);
        // The product id travels under the empty-string extra key.
        assertEquals("gp.bk-1005", started.getStringExtra(""));
        // Setting up the activity sends the request to the store, which answers unpaid.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, started).setup().get();
        Shop.settle(1500);

        // The unpaid answer finishes the activity without adding the book to the library.
        assertTrue(buy.isFinishing());
        assertFalse(library().contains("bk-1005"));
    }

    @Test
    public void restoringFindsNothingOwnedWhileTheStoreAnswersUnpaid() {
        start("reader@mail.example", "secret1");
        openAccountPage(3);
        RestorePurchaseFragment restore = Shop.fragment(tabs, RestorePurchaseFragment.class);
        // The restore button asks the store for owned products, which the unpaid store has none
        // of.
        restore.getView().findViewById(R.id.btn_restore_purchase).performClick();
        Shop.settle(1500);

        // The empty-list label showing is how the page tells that nothing was restored.
        assertEquals(View.VISIBLE, restore.getView().findViewById(R.id.txt_empty_list).getVisibility());
    }

    @Test
    public void aFreeBookIsTakenAtOnceAndLandsInTheLibrary() throws Exception {
        start("reader@mail.example", "secret1");
        assertFalse(library().contains("bk-1006"));

        // A null dialog means the book's one option was taken at once without asking.
        assertNull(tapBuy(detail("bk-1006")));

        assertTrue(library().contains("bk-1006"));
        // and on the phone's shelf after the library sync
        assertNotNull(OrmUserLibraryDatabaseManager.getInstance(tabs, ServiceLocator.getInstance().getSession().getAccount().getUserId())
                .getUserLibraryInfoByIssueCode("bk-1006"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp") // the course page's header and lessons all on screen
    public void aFreeCourseIsTakenFromItsPageAndLandsInTheLibrary() throws Exception {
        start("reader@mail.example", "secret1");
        // The courses tab is found by its title string resource.
        Shop.openTab(tabs, R.string.tab_skilllane);
        Shop.settle(1500);
        // Tapping the course's title in the featured list starts SkillLaneDetailActivity, picked
        // up next from the tabs' started intents.
        Shop.tapText(Shop.fragment(tabs, CoursesOnlineFeaturedFragment.class).getView(), "Spreadsheets for Shops");
        SkillLaneDetailActivity course = Robolectric.buildActivity(SkillLaneDetailActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        Shop.settle(2500);
        // Idling the main looper another 500 ms runs work the page posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(library().contains("cs-5002"));

        // the header's "start learning for free" button
        Shop.tapText(course.getWindow().getDecorView(), "\u0e40\u0e23\u0e34\u0e48\u0e21\u0e40\u0e23\u0e35\u0e22\u0e19\u0e1f\u0e23\u0e35");
        // Taking the course goes to the backend, so the wait comes before the library check.
        Shop.settle(3000);

        assertTrue(library().contains("cs-5002"));
    }

    @Test
    public void aTesterGetsAPaidBookThroughTheSandboxOption() throws Exception {
        // from the tester's own tablet, one of the devices the account allows
        start("tab-1", "full@mail.example", "secret2");
        // bk-1002 is paid; the tester gets it without any payment.
        PurchaseOptionsLauncher.OptionsDialog dialog = tapBuy(detail("bk-1002"));

        // the sandbox option, shown to test accounts only, takes the book without payment
        assertEquals("[other pc.bk-1002 WEB_TH, free pc.bk-1002 FREE, inapp gp.bk-1002 Google Play]", options(dialog).toString());
        // Row 1 is the FREE option listed between the web channel and the store.
        row(dialog, 1).getIconView().performClick();
        Shop.settle(3000);

        assertTrue(library().contains("bk-1002"));
    }

    @Test
    public void aVoucherLinkGrantsItsItemAndAUsedOneGetsItsMessage() throws Exception {
        start("reader@mail.example", "secret1");
        assertFalse(library().contains("bk-1004"));

        // The voucher link is handled as a shop link; the first use grants bk-1004.
        new ShopLinkHandler(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager()).handleLink("melnevex://u/r/GIFT-BK1004", "");
        Shop.settle(2000);
        assertTrue(library().contains("bk-1004"));

        // The same code again is refused, and the latest dialog shows why.
        new ShopLinkHandler(tabs, AppConfigHolder.getInstance().getServices().getSpiceManager()).handleLink("melnevex://u/r/GIFT-BK1004", "");
        Shop.settle(2000);
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("You have already used this code"));
    }

    @Test
    public void theDrawersPromotionCodeEntryRedeemsAVoucher() throws Exception {
        start("reader@mail.example", "secret1");
        // The drawer entry with this id opens the redeem dialog read next.
        Shop.tapDrawer(tabs, 99022);
        Dialog redeem = ShadowDialog.getLatestDialog();
        ((TextView) redeem.findViewById(R.id.redeem_code)).setText("WELCOME10");
        // Submitting sends the code typed into redeem_code; the answer shows in a new dialog.
        redeem.findViewById(R.id.redeem_submit).performClick();
        Shop.settle(2000);

        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("10 free reading days added."));
    }

    @Test
    public void theSubscribedMagazinesListTheBackendsPlansAndKeepTheAutoDownloadSwitch() {
        start("reader@mail.example", "secret1");
        openAccountPage(1);
        SubscribedMagazinesFragment magazines = Shop.fragment(tabs, SubscribedMagazinesFragment.class);
        ListView rows = (ListView) magazines.getView().findViewById(R.id.subscription_list);
        // The reader has two subscriptions on the backend.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        List<String> shown = texts(first, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Home & Garden Monthly") && shown.contains("3"));

        // Each row's switch sets auto-download for that magazine group, which starts unchecked.
        Switch auto = Shop.find(first, Switch.class);
        assertFalse(auto.isChecked());
        auto.setChecked(true);
        // Checking it stores the group code mg-home in the preferences read under "100001".
        assertTrue(melnevex.lib.PreferenceHelper.getPreferences(tabs, "100001").contains("mg-home"));
    }

    @Test
    public void smartAirtimeOpensThePageOfTheCartsOrder() throws Exception {
        // nv-2003 lists SMART at row 1 and an option with a blank method at row 2.
        cartSecondOption("nv-2003", "[other pc.nv-2003 WEB_TH, other pc.nv-2003 SMART, other pc.nv-2003 , inapp gp.nv-2003 Google Play]");

        // Picking SMART's only way starts no payment page; the airtime dialog opens instead.
        Intent none = pay(cartCard("SMART"), 0, 1);
        assertNull(none);
        Dialog airtime = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) airtime.findViewById(R.id.radioRegular)).setChecked(true);
        airtime.findViewById(R.id.buttonOk).performClick();
        Shop.settle(2500);

        // The order's page starts only after the dialog's OK.
        Intent page = started(V3_BuyWebView.class);
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("https://payments\\.example/smart/regular\\?ref=SM100001-\\d+&method=smart"));
        assertFalse(library().contains("nv-2003"));
    }

    @Test
    public void aisChargesTheItemToTheNumberConfirmedWithItsCode() throws Exception {
        // an account of its own: the reader's cart tests take the same item unbought
        start("shelf@mail.example", "secret6");
        // Row 2 is the option with the blank method in the reader's nv-2003 list.
        PurchaseOptionsLauncher.OptionsDialog dialog = tapBuy(detail("nv-2003"));
        row(dialog, 2).getIconView().performClick();
        Shop.settle(2500);

        Dialog number = ShadowDialog.getLatestDialog();
        ((TextView) number.findViewById(R.id.edit_phone_number)).setText("0812345678");
        number.findViewById(R.id.button_confirm).performClick();
        Shop.settle(2000);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.edit_code)).setText("123456");
        code.findViewById(R.id.button_ok).performClick();
        Shop.settle(2000);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Before the positive button of the last dialog nothing is charged and the library lacks
        // the item.
        assertFalse(library().contains("nv-2003"));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Shop.settle(2000);

        // Only the confirmed charge adds nv-2003 to the library.
        assertTrue(library().contains("nv-2003"));
    }

    @Test
    public void webVnOpensItsCheckoutPageWhichReturnsToTheFirstNewsAddress() throws Exception {
        start("reader@mail.example", "secret1");
        // Row 2 for nv-2001 is WEB_VN.
        row(tapBuy(detail("nv-2001")), 2).getIconView().performClick();
        Shop.settle(2500);

        Intent page = pay(cartCard("WEB_VN"), 0, 1);
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("https://payments\\.example/web_vn/FN\\?ref=WP100001-\\d+"));
        // The page returns to the first news callback address named by PurchaseManager.
        assertEquals(PurchaseManager.FIRSTNEWS_CALLBACK_URL, page.getStringExtra("key_callback_url"));
        assertFalse(page.hasExtra("type"));
        assertFalse(library().contains("nv-2001"));
    }

    @Test
    public void iPayHandsItsOrdersPageToTheBrowserWhoseReturnLinkClosesTheCart() throws Exception {
        start("reader@mail.example", "secret1");
        // Row 3 for nv-2001 is WEB_MY.
        row(tapBuy(detail("nv-2001")), 3).getIconView().performClick();
        Shop.settle(2500);

        // the page opens outside the app, for the cart's total with its 6% tax
        pick(cartCard("WEB_MY"), 0, 1);
        // The browser page is the first started ACTION_VIEW intent, so earlier started intents are
        // drained.
        Intent page = shadowOf(tabs).getNextStartedActivity();
        while (page != null && !Intent.ACTION_VIEW.equals(page.getAction())) {
            page = shadowOf(tabs).getNextStartedActivity();
        }
        // Worked total: the item's 99.00 plus 6% tax gives 104.94, the amount in the link.
        assertTrue(String.valueOf(page), page.getDataString().matches("https://payments\\.example/ipay\\?ref=IP100001-\\d+&amount=104\\.94"));
        assertFalse(library().contains("nv-2001"));

        // the browser comes back to the app with its purchase-finished link
        cartCard("WEB_MY");
        // The browser's return is delivered to the tabs as a new ACTION_VIEW intent with the app's
        // callback link.
        new Instrumentation().callActivityOnNewIntent(tabs, new Intent(Intent.ACTION_VIEW, Uri.parse(PurchaseManager.APP_PURCHASE_CALLBACK_URL)));
        Shop.settle(500);
        assertNull(Shop.fragment(tabs, PaymentFragment.class));
    }

    @Test
    public void aSubscriptionPlanIsOrderedAsASubscriptionAndAddsNothingUnpaid() throws Exception {
        start("reader@mail.example", "secret1");
        Showdetailebook issue = page("melnevex://shop/magazine/issue?id=mg-tech-2649", "mg-tech-2649");
        row(tapBuy(issue), 2).getIconView().performClick();
        Shop.settle(2500);

        // The plan is the only cart item; its quantity 4 is the plan's issue count and its payload
        // marks it as a subscription.
        PaymentFragment.PaymentItem plan = PaymentFragment.PaymentCart.getItems().get(0);
        assertEquals("sub.mg-tech.4 4 Subscribe", plan.getItemId2() + " " + plan.getQuantity() + " " + plan.getPayload());
        Intent page = pay(cartCard("WEB_TH"), 0, 1);
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches("https://www\\.paysbuy\\.com/api_payment/paynow\\.aspx\\?refid=ORD100001-\\d+"));

        // the plan's Google Play product goes to the store, which refuses it as unpaid
        row(tapBuy(issue), 4).getIconView().performClick();
        Shop.settle(2000);
        Intent store = started(BuyActivity.class);
        assertEquals("gp.sub.mg-tech.4", store.getStringExtra(""));
        // The unpaid store answer finishes the buy activity at once.
        assertTrue(Robolectric.buildActivity(BuyActivity.class, store).setup().get().isFinishing());

        // unpaid, the subscribed magazines stay the two the reader had
        openAccountPage(1);
        SubscribedMagazinesFragment magazines = Shop.fragment(tabs, SubscribedMagazinesFragment.class);
        // Still the two subscriptions the earlier test lists.
        assertEquals(2, ((ListView) magazines.getView().findViewById(R.id.subscription_list)).getAdapter().getCount());
    }

    @Test
    public void theSmartTokenOfALinkedNumberClaimsTheCartWithoutTheAirtimeDialog() throws Exception {
        start("adult@mail.example", "secret3");
        row(tapBuy(detail("nv-2003")), 1).getIconView().performClick();
        Shop.settle(2500);
        View card = cartCard("SMART");
        // the number and token an earlier SMART one-time click left in the app
        FragmentTabs.smartMsisdn = "09171234567";
        // The try block resets both static fields whatever fails, so no later test inherits them.
        try {
            FragmentTabs.smartToken = "SMT-100099";
            // A token that does not match the number gives a toast, no airtime dialog, and no
            // item.
            assertNull(pay(card, 0, 1));
            assertFalse(ShadowDialog.getLatestDialog() instanceof SMARTAirtimeDialog);
            assertEquals("SMART token not valid for this number", ShadowToast.getTextOfLatestToast());
            assertFalse(library().contains("nv-2003"));

            FragmentTabs.smartToken = "SMT-100003";
            // A matching token claims the cart straight away and adds nv-2003 to the library.
            assertNull(pay(card, 0, 1));
            assertTrue(library().contains("nv-2003"));
        } finally {
            FragmentTabs.smartToken = null;
            FragmentTabs.smartMsisdn = null;
            // a claim leaves the cart open, and the cart is one static fragment the next test shows again
            Shop.fragment(tabs, PaymentFragment.class).dismissAllowingStateLoss();
            Shop.settle(300);
        }
    }

    @Test
    public void theTestersDebugSettingsListThePurchaseLogAndConsumeAnOwnedProduct() throws Exception {
        start("tester@mail.example", "secret4");
        // The option whose product gp.bk-1005 the log lines below name.
        row(tapBuy(detail("bk-1005")), 2).getIconView().performClick();
        Shop.settle(2000);
        // Setting up the buy activity runs the store request step, logged as
        // BEFORE_REQUEST_PURCHASE_PLAYSTORE.
        Robolectric.buildActivity(BuyActivity.class, started(BuyActivity.class)).setup();
        Shop.settle(1500);

        // The drawer entry with this id starts SettingsActivity, taken from the started intents
        // next.
        Shop.tapDrawer(tabs, 99019);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        Preference log = preferences.findPreference("pref_show_cache_purchase_log");
        // The preference's click listener is called directly, not through a row click.
        log.getOnPreferenceClickListener().onPreferenceClick(log);
        Shop.settle(300);
        ListView logged = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String lines = "";
        for (int i = 0; i < logged.getAdapter().getCount(); i++) {
            // Each entry ends in a newline, so the contains checks below match whole line endings.
            lines += logged.getAdapter().getItem(i) + "\n";
        }
        assertTrue(lines, lines.contains(" gp.bk-1005 USER_CLICK_BUY_BUTTON (sent)\n") && lines.contains(" gp.bk-1005 BEFORE_REQUEST_PURCHASE_PLAYSTORE (sent)\n"));

        // a test makes the store answer that the account owns the book's product
        PaidPlayStore play = PaidPlayStore.install("gp.bk-1005", "play-1");
        Preference consumable = preferences.findPreference("pref_set_inapp_product_to_consumable");
        // Lists the products the store reports as owned, here gp.bk-1005 only.
        consumable.getOnPreferenceClickListener().onPreferenceClick(consumable);
        Shop.settle(500);
        ListView products = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("gp.bk-1005", products.getAdapter().getItem(0));
        // Picking the product consumes it; the toast shows the consume result, and the token
        // recorded is the one install gave.
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        assertEquals("Consume: 0", ShadowToast.getTextOfLatestToast());
        assertEquals("play-1", play.getConsumedToken());
    }
}
