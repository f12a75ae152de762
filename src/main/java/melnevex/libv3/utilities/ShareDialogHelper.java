package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Intent;

import melnevex.libv3.ResourceIds;

/**
 * Opens the system share sheet for a shop item or an app link.
 */
public class ShareDialogHelper {

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    private Activity activity;

    public ShareDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shares the item's title and link; contentType only goes into the chooser's extras.
     */
    public void show(String title, String url, int contentType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title == null || title.isEmpty() ? url : title + "\n" + url);
        intent.putExtra("contentType", contentType);
        activity.startActivity(Intent.createChooser(intent, activity.getString(ResourceIds.StringIds.share_chooser_title)));
    }

    public void open(String title, String url, int contentType) {
        show(title, url, contentType);
    }

    /**
     * Shares the store page of the app with this package name.
     */
    public void shareLink(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, PLAY_STORE_URL + packageName);
        activity.startActivity(Intent.createChooser(intent, activity.getString(ResourceIds.StringIds.share_chooser_title)));
    }
}
