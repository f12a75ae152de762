/*
 * Drives the whole program under Robolectric from Shop.start(), reaching each feature through a
 * user-facing path: the search screen through a book page, the shelf through the drawer, and
 * messages through header icons. Deep links arrive either through ShopLinkHandler.openLink or as a
 * VIEW intent handed to the running activity. Every helper acts on a view and then calls
 * Shop.settle for a fixed time, so asynchronous loads finish before anything is read. Result lists
 * are read by binding every adapter position into a new view holder, so cells that are not laid
 * out are counted too. The tests share no fields; what carries over between them is static and is
 * reset after each test.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.audiodetail.AudioBookDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.dialogs.RedeemDialog;
import melnevex.libv3.ui.base.dialogs.SignInDialog;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.category.BackIssuesFragment;
import melnevex.libv3.ui.message.MessageCenter;
import melnevex.libv3.ui.search.SearchFragment;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.skilllane2.SkillLaneLinkFragment;
import melnevex.libv3.ui.wish.WidgetGridFragment;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * Search, messages, deep links, age consent and the analytics events, each
 * reached from the start of the program as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * The session and the event notifier live in static fields, which outlast a test: a signed-in
     * test signs out, and the screens of a test stop listening to the events.
     */
    @After
    public void signOut() {
        // The sign-out action runs only when a session is logged in, so a test that stayed a guest
        // leaves the action untouched.
        if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            FragmentTabs.getInstance().onActionSelected(919);
        }
        // With every observer removed, a later notifyEvent reaches only the activity of the next
        // test and not screens left from this one.
        AnalyticsNotifier.getInstance().deleteObservers();
    }

    /**
     * Collects the text of each TextView under the view in the order Shop.findAll returns them;
     * cells, shelf rows and messages are matched by these exact strings.
     */
    private static List<String> texts(View view) {
        List<String> shown = new ArrayList<String>();
        for (TextView text : Shop.findAll(view, TextView.class, new ArrayList<TextView>())) {
            shown.add(text.getText().toString());
        }
        return shown;
    }

    /** Every cell of the search screen's result list, shown on screen or not. */
    @SuppressWarnings("unchecked")
    private static List<View> cells(View search) {
        // If Shop.find yields null, as when a search found nothing, the loop's guard ends it at
        // once and an empty list comes back.
        RecyclerView list = Shop.find(search.findViewById(R.id.hm), RecyclerView.class);
        List<View> cells = new ArrayList<View>();
        // Each position is bound into a newly created holder rather than read from laid-out
        // children, so items beyond the visible area are included. The views returned are these
        // fresh copies, not the ones on screen.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            RecyclerView.ViewHolder cell = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(cell, i);
            cells.add(cell.itemView);
        }
        return cells;
    }

    /**
     * Flattens the texts of all cells into one list, so a title shown by two cells appears twice.
     */
    private static List<String> results(View search) {
        List<String> shown = new ArrayList<String>();
        for (View cell : cells(search)) {
            shown.addAll(texts(cell));
        }
        return shown;
    }

    /**
     * Counts the fragments of the given class among those Shop.fragments gathers from the
     * activity's manager. It is used to see that a second detail dialog was stacked over the
     * first.
     */
    private static int count(FragmentTabs tabs, Class<?> type) {
        int count = 0;
        for (Fragment f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            count += type.isInstance(f) ? 1 : 0;
        }
        return count;
    }

    /**
     * Opens a link the way the shop's own buttons do, with empty and zero extras, then waits long
     * enough for a detail page to load.
     */
    private static void open(FragmentTabs tabs, String link) {
        ShopLinkHandler.openLink(link, "", null, 0, tabs, tabs.getSpiceManager(), 0, false);
        Shop.settle(2500);
    }

    /** A book's page (opened by its link) has the search button in its header. */
    private static View openSearch(FragmentTabs tabs) {
        // Opening this book page and then clicking its header view host_close leaves a
        // SearchFragment in the manager, whose view is returned.
        open(tabs, "melnevex://shop/book/detail?id=bk-1003");
        ShopLinkHandler.DetailDialog detail = Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class);
        detail.getView().findViewById(R.id.host_close).performClick();
        Shop.settle(500);
        return Shop.fragment(tabs, SearchFragment.class).getView();
    }

    /**
     * The order matters: the content type is chosen and allowed to settle before the keyword is
     * typed and the search view clicked, so the search uses the new type. The type is a spinner
     * position; here 0 finds books and audio editions, while 3 keeps audiobooks.
     */
    private static void search(View root, int contentType, String keyword) {
        ((Spinner) root.findViewById(R.id.wE)).setSelection(contentType);
        Shop.settle(200);
        ((AutoCompleteTextView) root.findViewById(R.id.gy)).setText(keyword);
        root.findViewById(R.id.kv).performClick();
        Shop.settle(3000);
    }

    @Test
    public void aKeywordFindsTheMatchingItemsOfTheShop() {
        FragmentTabs tabs = Shop.start();
        View root = openSearch(tabs);

        // With every type selected, "harbor" matches the book and its audio edition, so the count
        // view reads "2 results".
        search(root, 0, "harbor");
        List<String> shown = results(root);
        assertTrue(shown.toString(), shown.contains("The Silent Harbor"));
        assertTrue(shown.toString(), shown.contains("The Silent Harbor (Audio)"));
        assertFalse(shown.toString(), shown.contains("Letters to June"));
        assertEquals("2 results", ((TextView) root.findViewById(R.id.zX)).getText().toString());
        // each found item shows its price from the price service
        int priced = 0;
        // Counts texts shaped like a price, for example "1.99 USD": digits, a point, two decimals,
        // a space and a three-letter code. Exactly one price is expected per found item.
        for (String text : shown) {
            priced += text.matches("\\d+\\.\\d\\d [A-Z]{3}") ? 1 : 0;
        }
        assertEquals(shown.toString(), 2, priced);
        // the keyword is kept among the recent searches offered under the box
        ListAdapter recent = ((AutoCompleteTextView) root.findViewById(R.id.gy)).getAdapter();
        // The newest keyword sits at the end of the box's adapter, so after this search it is the
        // last item.
        assertEquals("harbor", recent.getItem(recent.getCount() - 1));

        // a found book opens its page
        for (View cell : cells(root)) {
            // Clicks the bound copy of the matching cell. The page opens as a second DetailDialog
            // above the one the search screen was reached through, hence the count of 2.
            if (texts(cell).contains("The Silent Harbor")) {
                cell.performClick();
            }
        }
        Shop.settle(2500);
        assertEquals(2, count(tabs, ShopLinkHandler.DetailDialog.class));

        // the spinner's audiobooks entry keeps the audiobook only
        search(root, 3, "harbor");
        shown = results(root);
        assertTrue(shown.toString(), shown.contains("The Silent Harbor (Audio)"));
        assertFalse(shown.toString(), shown.contains("The Silent Harbor"));

        // an empty keyword asks for one and leaves the results
        search(root, 3, "");
        // The error is set on the keyword box itself; String.valueOf turns a missing error into
        // "null", so the comparison fails instead of throwing.
        assertEquals("Please enter keyword", String.valueOf(((TextView) root.findViewById(R.id.gy)).getError()));
        // The audiobook result from the previous search is still there, because an empty keyword
        // does not search again.
        assertTrue(results(root).contains("The Silent Harbor (Audio)"));

        // the books entry keeps the book only, the children's books entry keeps children's books
        Spinner types = (Spinner) root.findViewById(R.id.wE);
        // Positions are looked up by label rather than fixed index, and the assertion pins which
        // entries the spinner offers and which it leaves out.
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < types.getCount(); i++) {
            labels.add(String.valueOf(types.getItemAtPosition(i)));
        }
        assertTrue(labels.toString(), labels.contains("Books") && labels.contains("Children's Books") && !labels.contains("Magazines") && !labels.contains("Novels"));
        search(root, labels.indexOf("Books"), "harbor");
        shown = results(root);
        assertTrue(shown.toString(), shown.contains("The Silent Harbor") && !shown.contains("The Silent Harbor (Audio)"));
        // The common word "the" separates the types: only children's books remain, so The Sleepy
        // Moon is kept while The Glass Dragon and the plain book drop out.
        search(root, labels.indexOf("Children's Books"), "the");
        shown = results(root);
        assertTrue(shown.toString(), shown.contains("The Sleepy Moon") && !shown.contains("The Glass Dragon") && !shown.contains("The Silent Harbor"));

        // a keyword with "&" and spaces is sent whole
        search(root, 0, "home & garden monthly december");
        shown = results(root);
        // Only the December issue that matches the full phrase comes back, which shows the
        // ampersand and spaces reached the search unsplit.
        assertTrue(shown.toString(), shown.contains("Home & Garden Monthly December 2026") && !shown.contains("Home & Garden Monthly November 2026"));
    }

    /** Taps the shelf row that shows this title. */
    private static void tapRow(View shelf, String title) {
        // The first text equal to the title wins. From that label the loop climbs to the nearest
        // ancestor with a click listener, because the row, not the label, handles the tap.
        for (TextView text : Shop.findAll(shelf, TextView.class, new ArrayList<TextView>())) {
            if (title.equals(text.getText().toString())) {
                View row = text;
                while (!row.hasOnClickListeners()) {
                    row = (View) row.getParent();
                }
                row.performClick();
                Shop.settle(500);
                return;
            }
        }
        // Reached only when no text view shows the title, so the failure names the missing row.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void decliningTheAgeConsentHidesMatureItemsFromTheShop() throws Exception {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "adult@mail.example", "secret3");
        View search = openSearch(tabs);
        // Before declining, the signed-in account still finds the mature title.
        search(search, 0, "midnight");
        assertTrue(results(search).contains("After Midnight"));

        // This drawer item opens the LibraryShelfFragment, whose view is kept for the checks that
        // follow.
        Shop.tapDrawer(tabs, 99044);
        View shelf = Shop.fragment(tabs, LibraryShelfFragment.class).getView();
        // Clicks the shelf's refresh control, matched by its text, so the account's library loads
        // and the mature book becomes a row.
        for (TextView text : Shop.findAll(shelf, TextView.class, new ArrayList<TextView>())) {
            if ("\u21bb".equals(text.getText().toString())) {
                text.performClick();
            }
        }
        Shop.settle(3000);
        tapRow(shelf, "After Midnight");
        // Tapping the mature title raises a platform AlertDialog, not the support one, whose
        // message is the mature-content string.
        android.app.AlertDialog consent = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.mature_content_message), shadowOf(consent).getMessage().toString());
        // The negative button declines, after which LibrarySyncHelper reports the user as under
        // age.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shop.settle(500);
        assertTrue(LibrarySyncHelper.isUnderAge(tabs));
        // the shelf hears of it, says so and reloads when it shows again: a book that another
        // device put in the library meanwhile is on it
        assertEquals("Under 17", ShadowToast.getTextOfLatestToast());
        // Adds a book to this account's library straight through the library service, outside the
        // screens, and runs the request through Shop.load.
        Shop.load(ServiceLocator.getInstance().getServices().getLibraryService().requestAddToLibrary(ServiceLocator.getInstance().getSession().getAccount().getProfile(), "bk-1006", 2));
        // Pausing and then resuming the activity makes the shelf show again, which triggers the
        // reload that brings in the new book.
        new Instrumentation().callActivityOnPause(tabs);
        new Instrumentation().callActivityOnResume(tabs);
        Shop.settle(3000);
        assertTrue(texts(shelf).contains("Free Guide to Saving"));

        // Searching after the decline: neither source returns anything, and the result container
        // shows the string ec followed by the quoted keyword.
        search(search, 0, "midnight");
        // neither the shop nor the library part finds it now
        assertTrue(results(search).isEmpty());
        assertTrue(texts(search.findViewById(R.id.hm)).contains(tabs.getString(R.string.ec) + "\"midnight\""));
    }

    @Test
    public void theMessageBadgeCountsTheUnreadMessages() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        Shop.settle(1500);
        // the reader's own message and the app's two, none read yet
        assertEquals(3, MessageCenter.getMessages().size());
        // The badge flag is a static field on FragmentTabs, set once unread messages are loaded.
        assertTrue(FragmentTabs.showMessageBadge);

        // View tU lists the messages in a support AlertDialog; Shop.afterMenuDelay waits out the
        // menu's delay before the list is read.
        tabs.findViewById(R.id.tU).performClick();
        Shop.afterMenuDelay();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Unread entries carry a leading bullet, and position 1 is the second message.
        assertEquals("\u2022 New this week", list.getAdapter().getItem(1));
        // the second, "New this week", opens a book's page
        list.performItemClick(null, 1, 1);
        Shop.settle(2500);
        assertNotNull(Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class));
        // listed again, it is marked read
        tabs.findViewById(R.id.tU).performClick();
        Shop.afterMenuDelay();
        // The same entry, listed again without the bullet, shows that opening it marked it read.
        assertEquals("New this week", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(1));

        // the bell beside it lists the reader's notification and the app's
        tabs.findViewById(R.id.tV).performClick();
        Shop.afterMenuDelay();
        Shop.settle(1500);
        // The notification list from tV must hold exactly these two titles.
        ListView notifications = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> titles = new ArrayList<Object>();
        for (int i = 0; i < notifications.getAdapter().getCount(); i++) {
            titles.add(notifications.getAdapter().getItem(i));
        }
        assertTrue(titles.toString(), titles.contains("Download finished") && titles.contains("Sale") && titles.size() == 2);
    }

    @Test
    public void eachDeepLinkFormOpensItsScreen() {
        FragmentTabs tabs = Shop.start();
        // a link of the app's scheme comes to the program's activity
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("melnevex://promotion"));
        // resolveActivity shows that the manifest routes the app's scheme to FragmentTabs.
        assertEquals(FragmentTabs.class.getName(), tabs.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Handing the intent to the running activity, as a tapped link would, switches it to the
        // promotion tab.
        new Instrumentation().callActivityOnNewIntent(tabs, view);
        Shop.settle(300);
        assertEquals(tabs.getString(R.string.tab_promotion), tabs.getCurrentTabTag());

        // Each row pairs a link with the tab tag it must select. Two of the links, categories and
        // book, both end on the book store tab.
        String[][] tabForms = {
                {"melnevex://libraryall/", tabs.getString(R.string.tab_library)},
                {"melnevex://topcharts/books", tabs.getString(R.string.tab_books)},
                {"melnevex://followlist/", tabs.getString(R.string.tab_following)},
                {"melnevex://browse/", tabs.getString(R.string.tab_browse)},
                {"melnevex://categories/", tabs.getString(R.string.tab_book_store)},
                {"melnevex://magazine/", tabs.getString(R.string.tab_magazine)},
                {"melnevex://news/", tabs.getString(R.string.tab_newspaper)},
                {"melnevex://audio/", tabs.getString(R.string.tab_audio)},
                {"melnevex://disney/", tabs.getString(R.string.tab_disney_book)},
                {"melnevex://novel/", tabs.getString(R.string.tab_novel)},
                {"melnevex://video/", tabs.getString(R.string.tab_skilllane)},
                {"melnevex://libraryreading/", tabs.getString(R.string.tab_my_shelf)},
                {"melnevex://book/", tabs.getString(R.string.tab_book_store)},
        };
        for (String[] form : tabForms) {
            ShopLinkHandler.openLink(form[0], "", null, 0, tabs, tabs.getSpiceManager(), 0, false);
            Shop.settle(300);
            // The link itself is the assertion message, so a failing row names itself.
            assertEquals(form[0], form[1], tabs.getCurrentTabTag());
        }

        open(tabs, "melnevex://navigate/promotions?title=Deals");
        assertEquals(tabs.getString(R.string.tab_promotion), tabs.getCurrentTabTag());
        // a shop category link opens the categories and takes its loading dialog down
        for (String type : new String[]{"magazine", "book", "audio"}) {
            // Each category link starts from the promotion tab, so every type must switch tabs by
            // itself. The newest dialog, its loading dialog, must no longer be showing.
            open(tabs, "melnevex://navigate/promotions?title=Deals");
            open(tabs, "melnevex://shop/" + type + "/category?id=12");
            assertEquals(type, tabs.getString(R.string.tab_book_store), tabs.getCurrentTabTag());
            assertFalse(type, ShadowDialog.getLatestDialog().isShowing());
        }
        open(tabs, "melnevex://message/news/999");
        // A news message link ends in a support AlertDialog.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof AlertDialog);
        open(tabs, "melnevex://wishlist/");
        assertNotNull(Shop.fragment(tabs, WidgetGridFragment.class));
        open(tabs, "melnevex://widget?id=0.topseller_book_paid.list");
        assertNotNull(Shop.fragment(tabs, BackIssuesFragment.class));
        open(tabs, "melnevex://shop/book/detail?id=bk-1001");
        assertNotNull(Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class));
        open(tabs, "melnevex://u/s/SHARE1");
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof RedeemDialog);
        Object redeem = ShadowDialog.getLatestDialog();
        open(tabs, "melnevex://u/sp/SHARE1");
        // The two share forms, s and sp, each raise a RedeemDialog; the identity check proves that
        // the second one is a new instance.
        assertTrue(ShadowDialog.getLatestDialog() != redeem && ShadowDialog.getLatestDialog() instanceof RedeemDialog);
        open(tabs, "https://www.example.com/page");
        // A web link leaves the program as a started activity carrying the same data string.
        assertEquals("https://www.example.com/page", shadowOf(tabs).getNextStartedActivity().getDataString());
        // a store page of an app is shared rather than opened
        open(tabs, "https://play.google.com/store/apps/details?id=com.example.reader");
        // The store link starts an activity that wraps another intent in EXTRA_INTENT, as a
        // chooser does; that intent's text ends with the package id.
        Intent share = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.example.reader"));

        // After this action a PaymentFragment is present; the purchase-finish link then removes
        // it.
        tabs.onActionSelected(912);
        Shop.settle(1000);
        assertNotNull(Shop.fragment(tabs, PaymentFragment.class));
        open(tabs, "melnevex://on_purchase/finish");
        assertNull(Shop.fragment(tabs, PaymentFragment.class));

        // a form the handler doesn't know leaves the screen as it is
        String tab = tabs.getCurrentTabTag();
        // handleLink returns false for a host it does not know, and the current tab stays as it
        // was.
        assertFalse(new ShopLinkHandler(tabs, tabs.getSpiceManager()).handleLink("melnevex://nowhere/1", ""));
        Shop.settle(300);
        assertEquals(tab, tabs.getCurrentTabTag());
    }

    /** A link delivered to the running program, as the system delivers a tapped link. */
    private static void deliver(FragmentTabs tabs, String link) {
        // Unlike open, this goes through onNewIntent, the path a tapped link takes, so the
        // activity's own intent handling runs as well.
        new Instrumentation().callActivityOnNewIntent(tabs, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Shop.settle(2500);
    }

    @Test
    public void anAudiobookLinkOpensItsPage() {
        FragmentTabs tabs = Shop.start();
        deliver(tabs, "melnevex://shop/audio/detail?id=au-4002");
        AudioBookDetailFragment page = Shop.fragment(tabs, AudioBookDetailFragment.class);
        assertNotNull(page);
        assertTrue(Shop.texts(page.getView(), new ArrayList<String>()).contains("Ten Minute Habits"));
        // No LoadingDialog may still be showing once the page is up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof LoadingDialog && shown.isShowing());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aCourseLinkOpensTheCourse() {
        FragmentTabs tabs = Shop.start();
        deliver(tabs, "melnevex://open?hint=skilllane&url=https://shop.example/app/ME_102/skilllane/course/cs-5001");
        // A course link starts SkillLaneDetailActivity rather than a fragment. Robolectric only
        // records started activities, so the intent is captured and the activity is built by hand
        // from it.
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SkillLaneDetailActivity.class.getName(), started.getComponent().getClassName());
        SkillLaneDetailActivity course = Robolectric.buildActivity(SkillLaneDetailActivity.class, started).setup().get();
        Shop.settle(2500);
        // frames are drawn as the clock moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = Shop.texts(course.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Java in Seven Days") && shown.contains("Types and classes"));

        // a course widget link lists its courses
        deliver(tabs, "melnevex://open?hint=widget.skilllane&url=https://shop.example/app/ME_102/widget/0.newrelease_course");
        // The widget hint opens a SkillLaneLinkFragment shown as a dialog, so its texts are read
        // from the dialog's window.
        SkillLaneLinkFragment list = Shop.fragment(tabs, SkillLaneLinkFragment.class);
        shown = Shop.texts(list.getDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("Java in Seven Days") && shown.contains("Spreadsheets for Shops"));
    }

    @Test
    public void theScreensAndEventsReachTheAnalytics() {
        FragmentTabs tabs = Shop.start();
        // a screen names itself to the Google Analytics tracker
        openSearch(tabs);
        Tracker tracker = ((AnalyticsApplication) tabs.getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        // "&cd" is the tracker's screen-name field; after openSearch it holds the search screen's
        // name.
        assertEquals("Screen - Search", tracker.get("&cd"));

        // the activity observes the application's events: a confirmed login request opens the sign-in
        AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.LOGIN_CONFIRMED, null));
        Shop.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof SignInDialog);
    }
}
