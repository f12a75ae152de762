/*
 * Shares a content item's link through email, a general chooser, Line, Facebook, Twitter or SMS
 * from a FragmentActivity. The constructor starts a background RoboSpice request for the item's
 * URL and stores the result in shareUrl. Each public share method sends at once when that URL is
 * already present. Otherwise it fetches again behind a loading dialog and sends from the callback.
 * Every send method first records the share channel through the activity's tracker, ignoring any
 * exception, then starts an intent or dialog carrying the URL; spiceManager, shareUrl and
 * progressDialog are shared by all these paths.
 */
package melnevex.libv3.utilities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.v3.data.response.ItemUrlResponse;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;

public class ShareHelper{

    private FragmentActivity activity;
    /**
     * Stays empty until a URL request succeeds; every public share method tests it for emptiness
     * to decide whether a fetch is still needed.
     */
    private String shareUrl = "";
    private int contentType;
    /**
     * Key sent with the URL request; the constructor chooses between the given key and the title.
     */
    private String contentKey = "";
    private String shareTitle = "";
    private LoadingDialog progressDialog;
    /**
     * Started lazily against the activity in fetchItemUrl, and reused by every later fetch from
     * this helper.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    public interface UrlCallback {
        void onUrl(String url);
    }

    public ShareHelper(final FragmentActivity activity, final String title , String key , final int type) {
        this.activity = activity ;
        this.contentType = type;
        this.shareTitle = title;
        // Magazines and newspapers are requested by the given key, and every other type by its
        // title. Example: type NEWSPAPER, key "k1", title "T" gives "k1"; any other type with the
        // same arguments gives "T".
        this.contentKey = (type == ContentType.MAGAZINE.getIntValue() || type == ContentType.NEWSPAPER.getIntValue()) ? key : title;
        // Prefetch without a progress dialog so a later share call can usually send immediately;
        // if this request fails, shareUrl stays empty and the share method fetches again.
        fetchItemUrl(new UrlCallback() {
            @Override
            public void onUrl(String url) {
                shareUrl = url;
            }
        }, false);
    }

    public void shareEmail() {
        // Same pattern as every public share method: send now when the URL is known, else fetch
        // with progress and send on success. On failure the callback is never invoked, so nothing
        // is sent.
        if(!shareUrl.isEmpty()){
            sendEmail();
        } else {
            fetchItemUrl(new UrlCallback() {
                @Override
                public void onUrl(String url) {
                    try {
                        // Any exception from shouldStop is swallowed so that the send below still
                        // runs.
                        spiceManager.shouldStop();
                    } catch (Exception ignored) {

                    }
                    sendEmail();
                }
            }, true);
        }
    }

    /**
     * Sends a text/plain ACTION_SEND with the URL as its text and no target package, so any app
     * handling plain text may receive it. When no app can handle it, an alert with a single OK
     * button is shown.
     */
    private void sendEmail() {
        // If the activity is not an ObAppCompatActivity, the cast throws, the exception is caught,
        // and tracking is skipped without stopping the share.
        try {
            ((ObAppCompatActivity)activity).getTracker().trackShare("Email");
        } catch (Exception ignored) { }
        String url = shareUrl;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TITLE, "Melnevex");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.setType("text/plain");

        try {
            activity.startActivity(sharingIntent);
        } catch (ActivityNotFoundException ex) {
            new AlertDialog.Builder(activity)
                    .setTitle(Html.fromHtml("<font color='#000000'>You don't have email application!</font>"))
                    .setMessage("Please install some application email..")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    public void shareChooser() {
        if(!shareUrl.isEmpty()){
            sendChooser();
        } else {
            fetchItemUrl(new UrlCallback() {
                @Override
                public void onUrl(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception ignored) {

                    }
                    sendChooser();
                }
            }, true);
        }
    }

    /**
     * Builds a chooser around a message/rfc822 intent and adds text/plain handlers from the
     * package manager as extra initial entries, each pointing at its exact component.
     */
    private void sendChooser() {
        String url = "";
        try {
            ((ObAppCompatActivity)activity).getTracker().trackShare("ETC");
        } catch (Exception ignored) { }
        url = shareUrl;

        Resources resources = activity.getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Melnevex");
        emailIntent.putExtra(Intent.EXTRA_TEXT, url);
        emailIntent.setType("message/rfc822");

        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(ResourceIds.StringIds.share_via));
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();

        // The break ends the whole loop, not just the current entry. Handlers listed after the
        // first package whose name contains "twitter", "facebook" or "line" are left out along
        // with it. Example: resolved order [mail app, twitter app, sms app] yields only the mail
        // entry.
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package name containing "android.email" also pins emailIntent to that package, and
            // it is still added below as a labeled entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter")) {
                break;
            } else if (packageName.contains("facebook")) {
                break;
            } else if (packageName.contains("line")) {
                break;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, "Melnevex");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setType("text/plain");
            // The package name, loaded label and icon let the chooser show this entry like a
            // resolved app.
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // If nothing can handle the chooser, the exception is swallowed and the user sees nothing.
        try {
            activity.startActivity(openInChooser);
        } catch (android.content.ActivityNotFoundException ex) {

        }
    }

    /**
     * Linear scan over all installed applications, comparing uri to each package name by exact
     * string equality.
     */
    public boolean isAppInstalled(String uri) {
        final PackageManager pm = activity.getPackageManager();
        final List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages)
            if (packageInfo.packageName.equals(uri)) return true;
        return false;
    }

    public void shareLine() {
        if(!shareUrl.isEmpty()){
            sendLine();
        } else {
            fetchItemUrl(new UrlCallback() {
                @Override
                public void onUrl(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception ignored) {

                    }
                    sendLine();
                }
            }, true);
        }
    }

    /**
     * Targets the Line app's package directly. If it is not installed, ActivityNotFoundException
     * leads to a one-button alert whose cancel callback does nothing.
     */
    private void sendLine() {
        try {
            ((ObAppCompatActivity)activity).getTracker().trackShare("Line");
        } catch (Exception ignored) { }
        String url = shareUrl;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TITLE, url);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("jp.naver.line.android");

        try {
            activity.startActivity(sharingIntent);
        } catch (ActivityNotFoundException ex) {
            ConfirmDialogs.showAlertDialog(activity, false, "You don't have Line application!", "Please install some application Line..", "OK", "", true, false, new ConfirmDialogs.CancelCallback() {
                @Override
                public void onCancel() {

                }
            }, null);
        }
    }

    public void shareFacebook() {
        if(!shareUrl.isEmpty()){
            sendFacebook();
        } else {
            fetchItemUrl(new UrlCallback() {
                @Override
                public void onUrl(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception ignored) {

                    }
                    sendFacebook();
                }
            }, true);
        }
    }

    /**
     * Uses the Facebook SDK share dialog when it can display link content. Otherwise it opens the
     * web sharer page, with the URL appended as is after "u=".
     */
    private void sendFacebook() {
        try {
            ((ObAppCompatActivity)activity).getTracker().trackShare("Facebook");
        } catch (Exception ignored) { }
        String url = shareUrl;

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            ShareDialog.show(activity, linkContent);
        } else {
            String sharerUrl = "http://www.facebook.com/sharer.php?u=" + url;
            Intent intentFacebook = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            activity.startActivity(intentFacebook);
        }
    }

    public void shareTwitter() {
        if(!shareUrl.isEmpty()){
            sendTwitter();
        } else {
            fetchItemUrl(new UrlCallback() {
                @Override
                public void onUrl(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception ignored) {

                    }
                    sendTwitter();
                }
            }, true);
        }
    }

    /**
     * Tries the Twitter app first. If it is missing, it opens the web tweet intent in a browser
     * instead.
     */
    private void sendTwitter() {
        try {
            ((ObAppCompatActivity)activity).getTracker().trackShare("Twitter");
        } catch (Exception ignored) { }
        String url = shareUrl;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, url);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        intent.setPackage("com.twitter.android");
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            String tweetUrl = null;
            Intent i = null;
            try {
                // Both the URL and the title are URL-encoded as UTF-8 into the text and t
                // parameters; for example, a title "A B" becomes "A+B".
                tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(url, "UTF-8") + "&t=" + URLEncoder.encode(shareTitle, "UTF-8");
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            activity.startActivity(i);
        }
    }

    public void shareSms(){
        if(!shareUrl.isEmpty()){
            sendSms();
        } else {
            fetchItemUrl(new UrlCallback() {
                @Override
                public void onUrl(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception ignored) {

                    }
                    sendSms();
                }
            }, true);
        }
    }

    /**
     * Opens the SMS composer through an "sms:" URI with the URL in the sms_body extra; any
     * exception while building or starting it shows a toast.
     */
    private void sendSms(){
        try {
            ((ObAppCompatActivity)activity).getTracker().trackShare("Message");
        } catch (Exception ignored) { }
        String url = shareUrl;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.putExtra("sms_body", url);

            activity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(activity, "Something went wrong while share via SMS.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager if needed and requests the item URL for contentType and contentKey. On
     * success the dialog is hidden, shareUrl is set and the callback runs. On failure the dialog
     * is hidden and shouldStop is called, but the callback is never invoked.
     */
    private void fetchItemUrl(final UrlCallback callback, final boolean showProgress) {
        if (showProgress) {
            showProgress("");
        }
        // The manager must be started before execute; the check keeps repeated fetches from
        // starting it twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(activity);
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestItemUrl(contentType, contentKey);
        spiceManager.execute(request, new RequestListener<ItemUrlResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
                spiceManager.shouldStop();
            }

            @Override
            public void onRequestSuccess(ItemUrlResponse response) {
                handleResult(response);
            }

            public void handleResult(ItemUrlResponse response) {
                hideProgress();
                // Must precede the callback, because every send method reads shareUrl rather than
                // the url argument.
                shareUrl = response.getUrl();
                callback.onUrl(response.getUrl());
            }
        });
    }

    /**
     * Creates the loading dialog once and reuses it for every later fetch.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
        }
    }

    /**
     * An empty message falls back to the loading string resource; fetchItemUrl always passes "",
     * so that text is what appears during fetches.
     */
    private void showProgress(String message) {
        ensureProgressDialog();
        if (activity != null) {
            if (message.isEmpty()) {
                progressDialog.show(false, activity.getString(ResourceIds.StringIds.loading));
            } else {
                progressDialog.show(false, message);
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is not currently showing, so failure and
     * success paths can both call it.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
