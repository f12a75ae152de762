package melnevex.lib.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a link with its title, description and picture to Facebook: through the share dialog
 * when started from an activity, otherwise straight through the Graph API.
 */
public class FacebookShareHelper {

    private final Context context;
    private static final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookShareHelper(Context context, int contentType) {
        this.context = context;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
    }

    public void share(String title, String description, String imageUrl, Uri link, FacebookCallback<Sharer.Result> callback) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(link);
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.setImageUrl(Uri.parse(imageUrl));
        }
        ShareLinkContent content = builder.build();
        if (context instanceof Activity) {
            ShareDialog dialog = new ShareDialog((Activity) context);
            dialog.registerCallback(callbackManager, callback);
            dialog.show(content);
        } else {
            ShareApi.share(content, callback);
        }
    }

    /**
     * The activity that the share dialog was started from hands its results here, so that the
     * callback of the share hears how it ended.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
