/*
 * Drives a book's detail page through the running shop UI and checks that following, wishing,
 * rating, chat, reviews and sharing take effect. Most tests start with startSignedIn and open the
 * page with detail, which closes any open detail dialog, opens the book's shop link and polls
 * until a known text appears. They then act on a view, sign out and in again, and reopen the page
 * so the state is read back rather than kept locally. The instance helpers all work on the tabs
 * field, so a test must assign it before calling them. Every wait is a polling loop that calls
 * Shop.settle between checks, usually up to 40 × 250 ms, about ten seconds.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.libv3.R;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ItemActionDialog;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.browse.WidgetListFragment;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.media.MediaListFragment;
import melnevex.libv3.ui.topseller.EbookDetailFragment;
import melnevex.libv3.ui.wish.WidgetGridFragment;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * On a book's detail page opened from the program's start: follow, wish list, rating and
 * chat, share. Each change is read back from the backend replacement when the page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * The activity the instance helpers work on. Each test reassigns it through Shop.start, and
     * detail, businessRow and signInAgain read it, so it must be set before any of them run.
     */
    private FragmentTabs tabs;

    /**
     * Goes through signInAgain rather than a plain sign-in, so each test begins from a fresh
     * sign-in whatever an earlier test left open.
     */
    private void startSignedIn() {
        tabs = Shop.start();
        signInAgain();
    }

    /** Signs out (the drawer's 919) if signed in, and in again. */
    private void signInAgain() {
        // the session outlives a test of this class, its saved token doesn't
        if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            tabs.onActionSelected(919);
            // Gives the sign-out 1000 ms to finish so that Shop.signIn does not run against a
            // half-closed session.
            Shop.settle(1000);
        }
        Shop.signIn(tabs, "reader@mail.example", "secret1");
    }

    /** Opens the book's link as a tapped shop cell does (closing a page still open) and waits
     *  until the page shows the text. */
    private View detail(String code, String waitFor) {
        // A dialog left by an earlier call is dismissed first, so the fragment lookup below finds
        // the newly opened page and not the stale one.
        ShopLinkHandler.DetailDialog old = Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class);
        if (old != null) {
            old.dismiss();
            Shop.settle(300);
        }
        ShopLinkHandler.openLink("melnevex://shop/book/detail?id=" + code, "", null, 0, tabs, tabs.getSpiceManager(), 0, false);
        // The page fills in asynchronously, so the loop polls up to 40 times, 250 ms apart. It
        // returns only once the page exists, has a view and shows the expected text.
        for (int i = 0; i < 40; i++) {
            Shop.settle(250);
            EbookDetailFragment page = Shop.fragment(tabs, EbookDetailFragment.class);
            // Matching a text only the loaded book shows, such as its author's name, proves the
            // page belongs to this book and has its data, not merely that it was created.
            if (page != null && page.getView() != null && texts(page.getView()).contains(waitFor)) {
                return page.getView();
            }
        }
        // Fails instead of returning null, so callers use the returned view without a check.
        throw new AssertionError("no page showing " + waitFor);
    }

    /**
     * Collects the non-empty texts of shown TextViews under v. Hidden or empty views are skipped,
     * so a text counts only when a user could see it.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        for (TextView t : Shop.findAll(v, TextView.class, new ArrayList<TextView>())) {
            if (t.getText().length() > 0 && t.isShown()) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /**
     * Polls for up to ten seconds and then reports one final check, so false means the text never
     * appeared in that time.
     */
    private static boolean showsText(View page, String text) {
        for (int i = 0; i < 40 && !texts(page).contains(text); i++) {
            Shop.settle(250);
        }
        return texts(page).contains(text);
    }

    /**
     * Reads the status once, without waiting. The two-argument overload below polls it.
     */
    private static String authorStatus(View page) {
        return ((TextView) page.findViewById(ResourceIds.IdRes.follow_author_status)).getText().toString();
    }

    /** Taps the view and waits until the page shows the answer. */
    private static void tap(View page, int id, int shownId) {
        // Clicks, then waits for the view that replaces the tapped one. The result of shown is not
        // checked here, so callers assert on the following state themselves.
        page.findViewById(id).performClick();
        shown(page, shownId);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so a view inside a
     * hidden layout counts as not shown.
     */
    private static boolean shown(View page, int id) {
        for (int i = 0; i < 40 && !page.findViewById(id).isShown(); i++) {
            Shop.settle(250);
        }
        return page.findViewById(id).isShown();
    }

    /**
     * Returns the text last read rather than a boolean, so a failing assertEquals reports what the
     * status actually said after up to ten seconds.
     */
    private static String authorStatus(View page, String expected) {
        for (int i = 0; i < 40 && !expected.equals(authorStatus(page)); i++) {
            Shop.settle(250);
        }
        return authorStatus(page);
    }

    @Test
    public void unfollowingTheAuthorIsKeptAfterSigningInAgain() {
        startSignedIn();
        View page = detail("bk-1001", "Mara Quill");
        // The account starts out following this book's author, so the click below is an unfollow.
        assertEquals("Following", authorStatus(page, "Following"));
        page.findViewById(ResourceIds.IdRes.follow_author_button).performClick();
        assertEquals("Follow", authorStatus(page, "Follow"));

        // Signing in again and reopening the page makes the follow state come from the backend
        // instead of from the locally toggled view.
        signInAgain();
        page = detail("bk-1001", "Mara Quill");
        assertEquals("Follow", authorStatus(page, "Follow"));
        // Following again returns the author to the followed state the test began with.
        page.findViewById(ResourceIds.IdRes.follow_author_button).performClick();
        assertEquals("Following", authorStatus(page, "Following"));
    }

    /** The row of the book category "Business" on the Following tab. */
    private View businessRow() {
        // Opens the Following tab and waits up to five seconds (20 × 250 ms) for the category
        // grid's adapter to have items.
        Shop.openTab(tabs, R.string.tab_following);
        GridView grid = Shop.find(Shop.fragment(tabs, CategoryFragment.class).getView(), GridView.class);
        for (int i = 0; i < 20 && grid.getAdapter().getCount() == 0; i++) {
            Shop.settle(250);
        }
        View business = null;
        // Each item view is built from the adapter rather than taken from the grid's children, so
        // items not laid out on screen are still checked. The loop stops at the first row with a
        // TextView reading Business.
        for (int i = 0; i < grid.getAdapter().getCount() && business == null; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            for (TextView title : Shop.findAll(row, TextView.class, new ArrayList<TextView>())) {
                business = "Business".equals(title.getText().toString()) ? row : business;
            }
        }
        // Returns null when no category is titled Business.
        return business;
    }

    private static String followText(View row) {
        return ((TextView) row.findViewById(R.id.follow_text)).getText().toString();
    }

    @Test
    public void aCategoryFollowedOnTheFollowingTabIsFollowedOnItsBooks() {
        startSignedIn();
        View business = businessRow();
        // The category starts unfollowed, so this click follows it.
        assertEquals("Follow", followText(business));
        business.findViewById(R.id.follow_button).performClick();
        // A fixed two-second wait lets the follow request finish before the sign-out, because the
        // detached row view is not polled for its new label.
        Shop.settle(2000);

        signInAgain();
        // A fresh row is fetched after signing in again, so the label reflects reloaded data.
        assertEquals("Following", followText(businessRow()));
        // bk-1004 is expected to show the same followed state, so its primary category must be the
        // Business category followed above. The wait is on its description text.
        View page = detail("bk-1004", "Book-keeping for people who sell things.");
        TextView status = (TextView) page.findViewById(ResourceIds.IdRes.follow_primary_category_status);
        assertEquals("Following", status.getText().toString());
        page.findViewById(ResourceIds.IdRes.follow_primary_category_button).performClick();
        // Clicking unfollows the category again, leaving it as it was before the test.
        assertEquals("Follow", text(status, "Follow"));
    }

    @Test
    public void aPublisherFollowedFromABookPageWithTheFollowingTabLoadedIsFollowed() {
        startSignedIn();
        // Loading the Following tab before opening the book is the condition under test. The
        // assertion only checks that the tab's Business row was found.
        assertNotNull(businessRow());
        View page = detail("bk-1001", "Mara Quill");
        TextView status = (TextView) page.findViewById(ResourceIds.IdRes.follow_publisher_status);
        // The publisher starts unfollowed, so one click should turn the status into Following.
        assertEquals("Follow", status.getText().toString());
        page.findViewById(ResourceIds.IdRes.follow_publisher_button).performClick();
        assertEquals("Following", text(status, "Following"));
    }

    /** The status text once it reads as expected (or after ten seconds). */
    private static String text(TextView status, String expected) {
        // 40 checks 250 ms apart give the ten seconds the comment above names.
        for (int i = 0; i < 40 && !expected.equals(status.getText().toString()); i++) {
            Shop.settle(250);
        }
        return status.getText().toString();
    }

    @Test
    public void anAuthorFollowedOnTheBrowseTabIsFollowedOnTheirBooks() {
        startSignedIn();
        // The Browse tab's fragment holds the book list, whose sub-tab buttons are found by their
        // text.
        Shop.openTab(tabs, R.string.tab_browse);
        // the book list's sub-tabs: publishers, then back to authors
        WidgetListFragment books = Shop.find(Shop.fragment(tabs, BrowseFragment.class).getView(), WidgetListFragment.class);
        // Switching to Publishers and then back to Authors is the path under test. Each click gets
        // one second to settle before the next.
        for (String subTab : new String[] {"Publishers", "Authors"}) {
            for (TextView button : Shop.findAll(books, TextView.class, new ArrayList<TextView>())) {
                // contentEquals compares the button's CharSequence directly, so a styled text
                // still matches.
                if (subTab.contentEquals(button.getText())) {
                    button.performClick();
                }
            }
            Shop.settle(1000);
        }
        ListView authors = Shop.find(books, ListView.class);
        int position = -1;
        // Polls up to ten seconds for a row whose WidgetInfo title is Tomas Vell. The position
        // stays -1 until then, which also ends both loops once it is found.
        for (int i = 0; i < 40 && position < 0; i++) {
            Shop.settle(250);
            for (int row = 0; row < authors.getAdapter().getCount() && position < 0; row++) {
                position = "Tomas Vell".equals(((WidgetInfo) authors.getAdapter().getItem(row)).getTitle()) ? row : -1;
            }
        }
        // the author's row opens the author's books; its button follows the author
        View row = authors.getAdapter().getView(position, null, authors);
        // The item click and the child click use the same detached row view taken from the
        // adapter. The settles in between give each action 1.5 seconds.
        authors.performItemClick(row, position, position);
        Shop.settle(1500);
        ((ViewGroup) row).getChildAt(2).performClick();
        Shop.settle(1500);

        signInAgain();
        // The follow is read back on bk-1002, a book by the same author, after a fresh sign-in.
        assertEquals("Following", authorStatus(detail("bk-1002", "Tomas Vell"), "Following"));
    }

    @Test
    public void wishFromTheDetailPageShowsInTheWishList() {
        startSignedIn();
        View page = detail("bk-1002", "Tomas Vell");
        // first_tab_layout showing stands for the unwished state and second_tab_layout for the
        // wished one. tap clicks one and waits for the other.
        assertTrue(shown(page, ResourceIds.IdRes.first_tab_layout));
        tap(page, ResourceIds.IdRes.first_tab_layout, ResourceIds.IdRes.second_tab_layout);
        // Reopening the page checks that the wish is loaded from the backend, not just toggled in
        // the view.
        page = detail("bk-1002", "Tomas Vell");
        assertTrue(shown(page, ResourceIds.IdRes.second_tab_layout));

        // Opens the wish list through its link. Two rows are expected once the book has been
        // wished.
        tabs.onWishlist("melnevex://wishlist/");
        Shop.settle(2000);
        WidgetGridFragment wishes = Shop.fragment(tabs, WidgetGridFragment.class);
        assertNotNull(wishes);
        assertEquals(2, Shop.rows(wishes));

        page = detail("bk-1002", "Tomas Vell");
        assertTrue(shown(page, ResourceIds.IdRes.second_tab_layout));
        // Unwishing returns the book to the unwished state the test started from.
        tap(page, ResourceIds.IdRes.second_tab_layout, ResourceIds.IdRes.first_tab_layout);
        page = detail("bk-1002", "Tomas Vell");
        assertTrue(shown(page, ResourceIds.IdRes.first_tab_layout));
    }

    /** The media tab's magazine page, rebuilt by the system (as after the process was ended), still lists the wished magazines (none). */
    @Test
    public void aRebuiltMagazinePageOfTheMediaTabListsMagazines() {
        startSignedIn();
        Shop.openTab(tabs, R.string.tab_media);
        ViewPager pager = Shop.find(Shop.current(tabs).getView(), ViewPager.class);
        // Position 1 of the media pager is the magazine page. Its empty view must be visible
        // before the rebuild.
        Fragment magazines = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals(View.VISIBLE, magazines.getView().findViewById(R.id.grid_empty).getVisibility());
        FragmentManager manager = magazines.getFragmentManager();
        // Rebuilds the page as the system would: a new instance of the same class with the same
        // arguments, given the old fragment's saved instance state.
        Fragment rebuilt = Fragment.instantiate(tabs, MediaListFragment.class.getName(), magazines.getArguments());
        rebuilt.setInitialSavedState(manager.saveFragmentInstanceState(magazines));
        // commitNow attaches the fragment at once, so its view exists when the checks below run.
        manager.beginTransaction().add(rebuilt, null).commitNow();
        Shop.settle(1500);
        assertEquals(View.VISIBLE, rebuilt.getView().findViewById(R.id.grid_empty).getVisibility());
        // Zero rows agrees with the visible empty view: the rebuilt page lists the same, empty,
        // set of wished magazines.
        assertEquals(0, Shop.rows(rebuilt));
    }

    @Test
    public void ratingAndChatAreKeptByTheShop() {
        startSignedIn();
        // Waiting for the text 120 Ratings makes sure the rating section has loaded before it is
        // filled in.
        View page = detail("bk-1001", "120 Ratings");
        ((RatingBar) page.findViewById(ResourceIds.IdRes.review_rating_bar)).setRating(5);
        ((EditText) page.findViewById(ResourceIds.IdRes.comment_input)).setText("Read it twice.");
        page.findViewById(ResourceIds.IdRes.review_submit_button).performClick();
        assertTrue(showsText(page, "Read it twice."));
        List<String> shown = texts(page);
        // An existing chat line must still be listed next to the new one. The whole list is the
        // failure message.
        assertTrue(shown.toString(), shown.contains("The lighthouse chapter kept me up all night."));

        // the reopened page loads its chat again, the new line on top
        page = detail("bk-1001", "121 Ratings");
        // detail has already waited for 121 Ratings, one more than the 120 before the five-star
        // submit.
        assertTrue(showsText(page, "Read it twice."));
    }

    @Test
    public void reviewWrittenFromTheNoteButtonCountsOnTheReopenedPage() {
        startSignedIn();
        View page = detail("bk-1004", "41 Ratings");
        // The note button must be visible before it is clicked.
        assertTrue(shown(page, ResourceIds.IdRes.note_layout));
        page.findViewById(ResourceIds.IdRes.note_layout).performClick();
        Shop.settle(1000);
        // The note button opens an ItemActionDialog backed by an appcompat AlertDialog, and the
        // first entry of its list must be Write a review.
        ListView actions = ((android.support.v7.app.AlertDialog) Shop.fragment(tabs, ItemActionDialog.class).getDialog()).getListView();
        assertEquals("Write a review", actions.getAdapter().getItem(0));
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        Shop.settle(1000);
        // The latest dialog is the review dialog opened by the item click. Its fields are filled
        // in before submitting.
        Dialog review = ShadowDialog.getLatestDialog();
        ((EditText) review.findViewById(R.id.et_title)).setText("Sharp and useful");
        ((EditText) review.findViewById(R.id.et_review)).setText("The cash-flow chapter paid for the book.");
        ((RatingBar) review.findViewById(R.id.rate_bar)).setRating(4);
        review.findViewById(R.id.btn_submit_review).performClick();
        Shop.settle(2000);
        // The toast is the only signal of a successful submit. The reopened page then has to count
        // the review, going from 41 to 42 ratings.
        assertEquals("Review sent", ShadowToast.getTextOfLatestToast());

        // the reopened page counts the review in its ratings
        assertNotNull(detail("bk-1004", "42 Ratings"));
    }

    @Test
    public void shareChooserCarriesTheShopLink() {
        // No sign-in here: sharing the link is expected to work for a signed-out user.
        tabs = Shop.start();
        View page = detail("bk-1003", "Ines Harrow");
        Shop.settle(1000);
        page.findViewById(ResourceIds.IdRes.share_icon).performClick();
        Shop.settle(1000);
        // The share icon starts a chooser. The intent it wraps carries the book's shop link as its
        // text, ending in the code bk-1003.
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://shop.example/ME_102/item/1/bk-1003", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chatSharedToFacebookOpensTheFacebookShare() {
        startSignedIn();
        // a normal permission a device grants at install
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        View page = detail("bk-1003", "Ines Harrow");
        ((CompoundButton) page.findViewById(ResourceIds.IdRes.anonymous_switch)).setChecked(true);
        ((EditText) page.findViewById(ResourceIds.IdRes.comment_input)).setText("Share this one.");
        // Submitting the chat line raises a confirmation alert, and its positive button leads on
        // to the Facebook share.
        page.findViewById(ResourceIds.IdRes.review_submit_button).performClick();
        Shop.settle(1000);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shop.settle(1000);
        // the SDK's feed dialog, as no Facebook app is installed
        Intent facebook = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The Facebook SDK passes the share content in the params bundle inside its METHOD_ARGS
        // extra. The link and description must match the book bk-1003.
        Bundle params = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("http://www.pageleaf.example/info.aspx?pid=bk-1003", params.getString("link"));
        assertEquals("Short stories about weather and memory.", params.getString("description"));
        // The chat line is also posted to the page alongside the share.
        assertTrue(showsText(page, "Share this one."));
    }

    @Test
    public void theFacebookShareTellsItsCallerWhenTheShareIsCancelled() {
        // No sign-in is needed to call FacebookShareHelper directly.
        tabs = Shop.start();
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        final List<String> results = new ArrayList<String>();
        // Each callback appends its name, so the final list shows both which callback ran and how
        // often.
        new FacebookShareHelper(tabs, 1).share("Ines Harrow", "Short stories.", null,
                Uri.parse("http://www.pageleaf.example/info.aspx?pid=bk-1003"), new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        results.add("success");
                    }

                    @Override
                    public void onCancel() {
                        results.add("cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        results.add("error");
                    }
                });
        // the SDK's feed dialog answers as its activity does when the user closes it
        Intent facebook = shadowOf(tabs).getNextStartedActivityForResult().intent;
        // createProtocolResultIntent with a FacebookOperationCanceledException builds the cancel
        // result. receiveResult delivers it to the activity's onActivityResult, which passes it on
        // to the share callback.
        shadowOf(tabs).receiveResult(facebook, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(facebook, null, new FacebookOperationCanceledException()));
        // Exactly one callback must have run, and it must be onCancel.
        assertEquals("[cancel]", results.toString());
    }
}
