/*
 * Drives the shop's audio tab end to end under Robolectric, through the shared Shop helpers that
 * start the app, sign in, open tabs and wait for pending work. Each test starts a fresh
 * FragmentTabs, reaches an audiobook's detail page from the new-releases list, and then checks
 * that page's texts, its cart buttons against the static PaymentFragment.PaymentCart, its share
 * intents, or its paid and free layouts. The cart is static, so its contents are cleared before
 * they are counted.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audiodetail.AudioBookDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;

/**
 * An audiobook tapped in the shop's audio tab opens its detail page (in a ResultDialog) with
 * the backend's title, chapters' total length and price; signed in, an audiobook not in the cart
 * offers "add to cart", which puts it in the cart the drawer's cart entry shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDetailJobsTest {

    /**
     * Collects the text of every visible TextView under root; hidden views are skipped, so a label
     * on a GONE layout cannot satisfy a contains check.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            if (view.getVisibility() == View.VISIBLE) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    /** Opens the audiobook's detail from the audio tab's new releases; the detail's view. */
    private static View open(FragmentTabs tabs, String title) {
        // Searches the first ListView in the new-releases fragment's view and compares each
        // adapter item with the title as a string.
        ListView list = Shop.find(Shop.fragment(tabs, AudioNewReleaseFragment.class).getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                // Clicks every row whose item equals the title rather than stopping at the first
                // match.
                list.performItemClick(null, i, i);
            }
        }
        // Waits 2500 ms through Shop.settle so that the detail page can load its data before the
        // fragments are searched.
        Shop.settle(2500);
        View newest = null;
        // Keeps the view of the last AudioBookDetailFragment the walk yields, so when a test opens
        // a second page after a first, the later page is the one returned; the result is null if
        // no detail fragment was found.
        for (Fragment f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof AudioBookDetailFragment) {
                newest = f.getView();
            }
        }
        return newest;
    }

    @Test
    public void anAudiobookTappedInTheAudioTabShowsItsDetail() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        Shop.openTab(tabs, R.string.tab_audio);
        AudioNewReleaseFragment list = Shop.fragment(tabs, AudioNewReleaseFragment.class);
        // tapFirst taps the list's first entry, and its result is checked against the container
        // the detail page opens in.
        assertEquals("ResultDialog", Shop.tapFirst(tabs, list));
        AudioBookDetailFragment detail = Shop.fragment(tabs, AudioBookDetailFragment.class);
        assertNotNull(detail);
        List<String> shown = texts(detail.getView());
        // Each message prints every shown text, so a failing check lists what the page actually
        // displayed.
        assertTrue(shown.toString(), shown.contains("Stories for the Road"));
        assertTrue(shown.toString(), shown.contains("1:00:00"));
        assertTrue(shown.toString(), shown.contains("159.00 THB"));
        assertTrue(shown.toString(), shown.contains("4.00 / 5") && shown.contains("2026-12-12"));

        // an audiobook not in the cart offers "add to cart"; tapping it puts it in the drawer's cart
        PaymentFragment.PaymentCart.getItems().clear();
        PaymentFragment.PaymentCart.getGroupKeys().clear();
        PaymentFragment.PaymentCart.getPayInfos().clear();
        View page = open(tabs, "The Silent Harbor (Audio)");
        // Not in the cart, the page shows buy_button and hides add_to_cart_button; a tap swaps
        // them, and add_to_cart_button then stands for the in-cart state.
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.add_to_cart_button).getVisibility());
        page.findViewById(R.id.buy_button).performClick();
        Shop.settle(3000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_to_cart_button).getVisibility());
        // After the drawer tap, the PaymentFragment's payment_list must hold exactly the one
        // audiobook just added.
        Shop.tapDrawer(tabs, 99013);
        ListView cart = (ListView) Shop.fragment(tabs, PaymentFragment.class).getView().findViewById(R.id.payment_list);
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("4001", PaymentFragment.PaymentCart.getItems().get(0).getContentId());

        // the in-cart button takes it out again
        page.findViewById(R.id.add_to_cart_button).performClick();
        Shop.settle(500);
        assertTrue(PaymentFragment.PaymentCart.getItems().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.buy_button).getVisibility());
    }

    /** For audiobooks: each share button of the page starts its share with the shop's link of the audiobook. */
    @Test
    public void eachShareButtonOfAnAudiobookPageStartsItsShare() {
        FragmentTabs tabs = Shop.start();
        // a normal permission a device grants at install
        shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Shop.openTab(tabs, R.string.tab_audio);
        View page = open(tabs, "The Silent Harbor (Audio)");
        // The expected shop link of this audiobook, which every share intent below must carry as
        // its text.
        String link = "https://shop.example/ME_102/item/3/au-4001";

        page.findViewById(R.id.twitter_share_button).performClick();
        Shop.settle(1000);
        // Each share is read from the next activity the tabs started, so each click must start
        // exactly one activity before the next click.
        Intent twitter = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals(link, twitter.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.line_share_button).performClick();
        Shop.settle(1000);
        Intent line = shadowOf(tabs).getNextStartedActivity();
        assertEquals("jp.naver.line.android", line.getPackage());
        assertEquals(link, line.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.email_share_button).performClick();
        Shop.settle(1000);
        // The email share is wrapped in a chooser, so the email intent itself is taken from the
        // chooser's EXTRA_INTENT.
        Intent email = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("The Silent Harbor (Audio)", email.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(link, email.getStringExtra(Intent.EXTRA_TEXT));

        // the SDK's feed dialog, as no Facebook app is installed
        page.findViewById(R.id.facebook_share_button).performClick();
        Shop.settle(1000);
        Intent facebook = shadowOf(tabs).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The link is nested inside the protocol arguments bundle, under its "params" bundle.
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }

    @Test
    public void aPaidAudiobookOffersBuyingAndItsSampleAndAFreeOneShowsFree() {
        FragmentTabs tabs = Shop.start();
        Shop.openTab(tabs, R.string.tab_audio);

        View paid = open(tabs, "The Silent Harbor (Audio)");
        // A paid audiobook shows the buy layout and the sample's play layout, and hides the listen
        // layout.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.buy_layout).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.play_layout).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.listen_layout).getVisibility());

        View free = open(tabs, "Ten Minute Habits");
        // The free audiobook's price text reads "Free" and not an amount.
        assertEquals("Free", ((TextView) free.findViewById(R.id.price_text)).getText().toString());
    }
}
