/*
 * Each test starts the shop and works through the UI classes directly. review submits one
 * ReviewDialog per attempt and reads the outcome from the last toast. The share test toggles
 * Robolectric's activity resolution so startActivity fails for intents nothing handles, which
 * drives ShareHelper into its fallbacks.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.review.ReviewDialog;
import melnevex.libv3.utilities.ShareHelper;

/**
 * The rules under rating and sharing: what a review needs before the shop takes it, and where a share goes
 * when the app it names is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    /**
     * Opens a new dialog for bk-1002 each time, fills the title, text and stars, and submits. The
     * toast record is reset just before the click, so the text returned is this submit's toast, or
     * null if none appeared.
     */
    private static String review(FragmentTabs tabs, String title, String text, int stars) {
        ReviewDialog dialog = new ReviewDialog(tabs, "bk-1002", tabs.getSpiceManager(), ContentType.BOOK.getIntValue());
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_review)).setText(text);
        ((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(stars);
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_submit_review).performClick();
        Shop.settle(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void reviewNeedsTextAndStarsAndAtMost1000Characters() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        // This dialog is never shown. It is built only to read the character counter, which counts
        // down from 1000: the three letters "abc" leave 997.
        ReviewDialog dialog = new ReviewDialog(tabs, "bk-1002", tabs.getSpiceManager(), ContentType.BOOK.getIntValue());
        ((EditText) dialog.findViewById(R.id.et_review)).setText("abc");
        assertEquals("997", ((TextView) dialog.findViewById(R.id.tv_char_count)).getText().toString());

        // Each case changes one input: empty text gets its own message, while zero stars and 1001
        // characters are refused. Exactly 1000 characters pass, so the limit includes 1000.
        assertEquals("Please insert review", review(tabs, "Good", "", 4));
        assertEquals("Review could not be sent", review(tabs, "Good", "Fine letters.", 0));
        char[] long1001 = new char[1001];
        Arrays.fill(long1001, 'a');
        assertEquals("Review could not be sent", review(tabs, "Good", new String(long1001), 4));
        assertEquals("Review sent", review(tabs, "Good", new String(long1001, 0, 1000), 4));
    }

    @Test
    public void shareFallsBackWhenTwitterOrLineIsMissing() {
        FragmentTabs tabs = Shop.start();
        // With activity checks on, starting an intent that no activity resolves fails, which
        // pushes the helper into its fallbacks.
        shadowOf(tabs.getApplication()).checkActivities(true);
        ShareHelper share = new ShareHelper(tabs, "bk-1003", "bk-1003", ContentType.BOOK.getIntValue());
        Shop.settle(1500);
        String url = "https://shop.example/ME_102/item/1/bk-1003";

        // only a browser is there for the web tweet
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                + "https%3A%2F%2Fshop.example%2FME_102%2Fitem%2F1%2Fbk-1003&t=bk-1003"));
        // Only the web tweet intent gets a handler: the shop link URL-encoded as text and the code
        // as t. The helper therefore lands on the browser.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(browser, info);
        share.shareTwitter();
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The data URIs are compared whole, so the encoding of the link must match exactly.
        assertEquals(browser.getData(), web.getData());

        // No fallback is registered for Line, so the helper shows an install alert instead of
        // starting an activity.
        share.shareLine();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && alert.isShowing());
        assertEquals("Please install some application Line..", shadowOf(alert).getMessage().toString());

        // Resolution checks are switched off again, so the SMS intent is recorded as started even
        // though nothing handles it.
        shadowOf(tabs.getApplication()).checkActivities(false);
        share.shareSms();
        Intent sms = shadowOf(tabs).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        // The SMS body is the shop link alone, sent to an empty sms: address.
        assertEquals(url, sms.getStringExtra("sms_body"));
    }
}
