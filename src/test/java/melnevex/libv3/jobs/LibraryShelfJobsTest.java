/*
 * Exercises the library shelf under Robolectric through its views and dialogs. openSyncedShelf
 * signs in, opens the library tab from the drawer and syncs. titles and cell read the RecyclerView
 * grid once it is laid out, and tapText, choose and answer drive texts, list dialogs and name
 * dialogs in turn. The tests cover the listed items, custom shelves made, filled, renamed and
 * brought back by a sync, a sort saved per user, an expired course, delete and restore, the
 * reading shelf, and the pending rows ShelfCacheManager gives the sync. LibraryJobsTest reuses
 * openSyncedShelf and cell, which is why those two are package-visible.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.database.ShelfCacheManager;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.base.shelf.MyShelfTab;
import melnevex.lib.PreferenceHelper;

/**
 * The library shelf opened from the drawer lists the signed-in account's items from the
 * backend replacement; custom shelves are made, filled and renamed and come back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryShelfJobsTest {

    /**
     * Signs in, opens the library from the drawer and syncs it: the refresh of the empty shelf, or
     * a pull when this JVM's earlier test left the items in the database.
     */
    private static LibraryShelfFragment openSyncedShelf(FragmentTabs tabs) {
        // Uses the account whose items the listing, shelf, sort, delete and reading tests expect.
        return openSyncedShelf(tabs, "reader@mail.example", "secret1");
    }

    static LibraryShelfFragment openSyncedShelf(FragmentTabs tabs, String email, String password) {
        // Signing in comes first: the drawer entry is tapped only after the session exists, and
        // the current tab must then be the library's.
        Shop.signIn(tabs, email, password);
        Shop.tapDrawer(tabs, 99044);
        assertEquals(tabs.getString(R.string.tab_library), tabs.getCurrentTabTag());
        LibraryShelfFragment shelf = Shop.fragment(tabs, LibraryShelfFragment.class);
        assertNotNull(shelf);
        // Taps the refresh glyph if it is shown, which the empty shelf shows. If it is hidden, the
        // shelf already has items, and a forced refresh is requested instead.
        if (shows(shelf.getView(), "\u21bb")) {
            tapText(shelf.getView(), "\u21bb");
        } else {
            shelf.onRefreshRequested(true);
        }
        // Both branches end with the same wait, long enough for the sync to finish before the
        // caller reads the grid.
        Shop.settle(3000);
        return shelf;
    }

    private static boolean shows(View root, String text) {
        // A match needs the exact whole text and a view that isShown, so hidden copies of a header
        // name do not count.
        for (TextView v : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            if (text.equals(v.getText().toString()) && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static void tapText(View root, String text) {
        for (TextView v : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            // Unlike shows, this takes the first view with the text even if it is hidden. Keep
            // that in mind when two views share a label.
            if (text.equals(v.getText().toString())) {
                v.performClick();
                Shop.settle(300);
                return;
            }
        }
        // A text that no view carries fails the test with the missing text in the message.
        throw new AssertionError("nothing shows " + text);
    }

    private static List<String> titles(Fragment shelf) {
        // RecyclerView creates cells only for the area it is laid out in, so the grid is measured
        // and laid out at exactly 1080 by 4000 px. Rows that fall below 4000 px are not counted.
        RecyclerView grid = Shop.find(shelf.getView(), RecyclerView.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<String>();
        // getChildCount counts only the bound cells. In each cell the title is the second
        // TextView, after the check box.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // the cell's texts: its check box, title and subtitle
            titles.add(Shop.findAll(grid.getChildAt(i), TextView.class, new ArrayList<TextView>()).get(1).getText().toString());
        }
        // Titles come back in child order, top to bottom, which the sort test relies on.
        return titles;
    }

    /** The grid cell that shows this title. */
    static View cell(Fragment shelf, String title) {
        // The index into titles equals the child index because titles walks the children in the
        // same order.
        RecyclerView grid = Shop.find(shelf.getView(), RecyclerView.class);
        return grid.getChildAt(titles(shelf).indexOf(title));
    }

    /** Picks an entry of the list dialog that is showing. */
    private static void choose(String entry) {
        // This dialog is a framework AlertDialog, unlike the support one in LibraryJobsTest, so
        // its items come from ShadowAlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
        List<CharSequence> items = Arrays.asList(shadow.getItems());
        // An entry missing from the list fails with the whole list in the message, before any
        // click.
        assertTrue(items + " has no " + entry, items.contains(entry));
        shadow.clickOnItem(items.indexOf(entry));
        Shop.settle(500);
    }

    /** Types a name into the dialog that asks for one and confirms it. */
    private static void answer(String name) {
        // Fills the first EditText in the dialog, confirms with the positive button and waits for
        // the shelf change to save.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Shop.find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.settle(1500);
    }

    @Test
    public void theLibraryShelfListsTheSignedInAccountsItems() {
        FragmentTabs tabs = Shop.start();
        LibraryShelfFragment shelf = openSyncedShelf(tabs);

        // Titles are compared as a set here, so this test does not depend on the sort.
        List<String> shown = titles(shelf);
        assertTrue(shown.toString(), shown.contains("Counting the Rain"));
        assertTrue(shown.toString(), shown.contains("Home & Garden Monthly November 2026"));
    }

    @Test
    public void theHeaderListsTheServersShelvesAfterTheFirstSync() {
        // This account's server data has a custom shelf; it must be shown in the header after the
        // first sync alone.
        LibraryShelfFragment shelf = openSyncedShelf(Shop.start(), "books@mail.example", "secret8");
        assertTrue(shows(shelf.getView(), "Holiday"));
    }

    @Test
    public void aCustomShelfIsMadeFilledRenamedAndComesBackFromTheServer() {
        FragmentTabs tabs = Shop.start();
        LibraryShelfFragment shelf = openSyncedShelf(tabs);
        tapText(shelf.getView(), "\u22ee");
        choose("New shelf");
        answer("Favourites");
        // getShelfNames is checked right after the answer, so the new shelf must exist locally
        // before any sync.
        assertTrue(shelf.getShelfNames().toString(), shelf.getShelfNames().contains("Favourites"));

        // a long press selects, the menu copies the selection to the new shelf
        String title = titles(shelf).get(0);
        // The long press on the first cell selects it; the title was read before the press so it
        // can be compared later.
        Shop.find(shelf.getView(), RecyclerView.class).getChildAt(0).performLongClick();
        tapText(shelf.getView(), "\u22ee");
        choose("Copy");
        // Copy asks for the target in a second list dialog, which lists the shelf just made.
        choose("Favourites");
        Shop.settle(1500);
        // Tapping the shelf's name in the header switches the grid to that shelf, which must hold
        // only the copied title.
        tapText(shelf.getView(), "Favourites");
        assertEquals(Arrays.asList(title), titles(shelf));

        tapText(shelf.getView(), "\u22ee");
        choose("Rename shelf");
        answer("Keepers");
        // the renamed shelf is gone under its old name, so the shelf goes back to the first one
        assertEquals("All", shelf.getCurrentShelf());

        // this device forgets its shelves; the sync brings them back from the server
        OrmUserLibraryDatabaseManager.getInstance(RuntimeEnvironment.getApplication(), "100001")
                .updateMatchingLibraryInfosFromServer(new ArrayList<UserMatchingLibraryInfo>());
        // Clearing the matching rows for this user id, the same id the sort test reads, leaves
        // nothing local to restore the shelves from. Only the forced refresh below can bring back
        // Keepers.
        shelf.onRefreshRequested(true);
        Shop.settle(3000);
        assertTrue(shelf.getShelfNames().toString(), shelf.getShelfNames().contains("Keepers"));
        // The old name must not come back, so the rename reached the server rather than only the
        // local shelf list.
        assertFalse(shelf.getShelfNames().toString(), shelf.getShelfNames().contains("Favourites"));
        tapText(shelf.getView(), "Keepers");
        assertEquals(Arrays.asList(title), titles(shelf));
    }

    @Test
    public void theSortOrdersTheShelfByPurchaseOrTitleAndIsKeptForTheUser() {
        FragmentTabs tabs = Shop.start();
        LibraryShelfFragment shelf = openSyncedShelf(tabs);
        tapText(shelf.getView(), "Sort");
        // Sort opens a list dialog whose entries carry the constant names.
        choose("SORT_ADDED");
        // newest purchase first
        assertEquals(Arrays.asList("Stories for the Road", "Counting the Rain", "Home & Garden Monthly November 2026", "Ten Minute Habits"), titles(shelf));
        tapText(shelf.getView(), "Sort");
        choose("SORT_TITLE");
        // By title, "Home & Garden Monthly" sorts before "Stories for the Road" because H comes
        // before S.
        assertEquals(Arrays.asList("Counting the Rain", "Home & Garden Monthly November 2026", "Stories for the Road", "Ten Minute Habits"), titles(shelf));
        // The sort index is saved per app code and user id; after the title sort it reads 2.
        assertEquals(2, melnevex.lib.preferences.LibrarySyncHelper.getSortIndex(tabs, melnevex.lib.task.ApiFactory.getInstance().getAppCode(), "100001"));
    }

    @Test
    public void anExpiredCourseSaysSoInsteadOfOpening() {
        FragmentTabs tabs = Shop.start();
        // This account holds the expired course; a click on its cell must show a dialog rather
        // than open the course.
        LibraryShelfFragment shelf = openSyncedShelf(tabs, "course@mail.example", "secret7");
        cell(shelf, "Spreadsheets for Shops").performClick();
        Shop.settle(1000);
        List<String> shown = dialogTexts();
        assertTrue(shown.toString(), shown.contains(tabs.getString(R.string.expired_title)));
        // The message is the quoted title, a space and a newline, then the expired_message string.
        assertTrue(shown.toString(), shown.contains("\"Spreadsheets for Shops\" \n" + tabs.getString(R.string.expired_message)));
    }

    private static List<String> dialogTexts() {
        // Every TextView of the latest dialog is read, hidden or not, so titles and messages both
        // appear.
        List<String> out = new ArrayList<String>();
        for (TextView v : Shop.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            out.add(v.getText().toString());
        }
        return out;
    }

    @Test
    public void aDeletedItemLeavesTheLibraryOnTheServerAndTheRestoreShelfPutsItBack() {
        FragmentTabs tabs = Shop.start();
        LibraryShelfFragment shelf = openSyncedShelf(tabs);
        String title = "Counting the Rain";
        cell(shelf, title).performLongClick();
        tapText(shelf.getView(), "\u22ee");
        choose("Delete");
        // A confirmation dialog must ask before anything leaves the library; its positive button
        // confirms the removal.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Remove from Library"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.settle(3000);
        // The title must be gone from the grid once the server call has had time to finish.
        assertFalse(titles(shelf).toString(), titles(shelf).contains(title));

        // the removed item is offered on the restore shelf of the quick settings
        Shop.tapDrawer(tabs, 99037);
        // The quick settings list is driven through its ExpandableListView, not by touch.
        ExpandableListView list = Shop.find(Shop.fragment(tabs, melnevex.libv3.ui.base.fragments.QuickSettingDialog.class).getView(), ExpandableListView.class);
        list.expandGroup(0);
        // Group 0 is expanded so its children get rows. getFlatListPosition turns child 4 of group
        // 0 into a list row: with the header at row 0, that child is row 5.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 4));
        list.performItemClick(null, flat, flat);
        Shop.settle(2000);
        MyShelfTab restore = Shop.fragment(tabs, MyShelfTab.class);
        // The restore shelf must hold exactly the deleted title.
        assertEquals(Arrays.asList(title), titles(restore));
        cell(restore, title).performClick();
        tapText(restore.getView(), "\u22ee");
        choose("Restore");
        Shop.settle(3000);
        // Restore empties the restore shelf.
        assertEquals(new ArrayList<String>(), titles(restore));

        shelf.onRefreshRequested(true);
        Shop.settle(3000);
        // The library shows the title again only after a forced refresh, so the restore took
        // effect on the server.
        assertTrue(titles(shelf).toString(), titles(shelf).contains(title));
    }

    @Test
    public void myShelfListsOnlyTheItemsBeingReadAndRemovesThemFromReadingOnly() {
        FragmentTabs tabs = Shop.start();
        // the reader leaves the code of what it opened; the library sync marks it read
        PreferenceHelper.getDefaultPreferences(tabs).edit().putBoolean("bk-1003", true).apply();
        // The preference is written before the sync, so the sync can find the book code and mark
        // it read.
        openSyncedShelf(tabs);
        // An empty argument opens the reading shelf. The result is read from the MyShelfTab
        // fragment that the tabs then host.
        tabs.onLibraryReading("");
        Shop.settle(1500);
        MyShelfTab reading = Shop.fragment(tabs, MyShelfTab.class);
        String title = "Counting the Rain";
        assertEquals(Arrays.asList(title), titles(reading));

        cell(reading, title).performLongClick();
        tapText(reading.getView(), "\u22ee");
        choose("Remove");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.settle(2000);
        // Remove takes the book only off the reading shelf. The library below must still list it.
        assertEquals(new ArrayList<String>(), titles(reading));
        Shop.tapDrawer(tabs, 99044);
        assertTrue(titles(Shop.fragment(tabs, LibraryShelfFragment.class)).contains(title));
    }

    /** The shelf, code and status of each row the shelf cache gives the sync, sorted. */
    private static List<String> pending(ShelfCacheManager cache) {
        // Each row is written as shelf, code and status. A shelf-level row has a null code and
        // prints as "null".
        List<String> out = new ArrayList<String>();
        for (CustomShelfInfo row : cache.getPendingChanges()) {
            out.add(row.getShelfName() + " " + row.getIssueCode() + " " + row.getStatus());
        }
        // Sorting makes the comparison independent of the order the cache returns rows in.
        Collections.sort(out);
        return out;
    }

    @Test
    public void anIssueTakenOffAShelfAndADeletedShelfWaitToBeDeletedOnTheServer() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        // Appending "" turns the numeric user id into the string the cache keys on.
        String user = ServiceLocator.getInstance().getAccountManager().getAccount().getUserInfo().getUserId() + "";
        ShelfCacheManager cache = ShelfCacheManager.getInstance(tabs, user);
        // rows the server already has
        for (String[] row : new String[][] {{"Trips", "bk-1003"}, {"Trips", "bk-1004"}, {"Kept", "bk-1005"}}) {
            // Rows written with Normal status stand for data the server already has, so none of
            // them are pending.
            new CustomShelfInfo(1, row[1], "1", CustomShelfInfo.Status.Normal, row[0]).createOrUpdateToDatabase(tabs, user);
        }
        assertEquals(new ArrayList<String>(), pending(cache));

        // Taking one issue off a shelf marks only that row for deletion.
        assertTrue(cache.removeFromShelf("bk-1005", "Kept", true));
        assertEquals(Arrays.asList("Kept bk-1005 MustDeleteToServer"), pending(cache));

        // Deleting a shelf marks each of its issue rows and adds one row with a null code for the
        // shelf itself. That gives four pending rows in all, with Kept's row still there.
        assertTrue(cache.deleteShelf("Trips"));
        assertEquals(Arrays.asList("Kept bk-1005 MustDeleteToServer", "Trips bk-1003 MustDeleteToServer",
                "Trips bk-1004 MustDeleteToServer", "Trips null MustDeleteToServer"), pending(cache));
    }
}
