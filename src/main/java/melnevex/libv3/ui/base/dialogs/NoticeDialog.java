/*
 * Builds two text links in code from string resources, each pairing a URI scheme with an intent
 * action. A tap builds the URI from the scheme plus the shown text, starts the matching activity
 * and closes the dialog either way.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;

/**
 * The sign-in help notice: how to reach support, by mail or by phone. A tap on either starts it.
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(final FragmentActivity activity) {
        super(activity);
        setTitle(R.string.notice_title);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        // The help e-mail string becomes mailto: followed by that text, sent with ACTION_SENDTO;
        // the phone string becomes a tel: URI for the dialer.
        addLink(content, activity, "mailto:", R.string.help_email, Intent.ACTION_SENDTO);
        addLink(content, activity, "tel:", R.string.help_phone, Intent.ACTION_DIAL);
        setContentView(content);
    }

    private void addLink(LinearLayout content, final FragmentActivity activity, String scheme, int textRes, final String action) {
        // The displayed text and the URI body are the same string.
        final String uri = scheme + activity.getString(textRes);
        TextView link = new TextView(activity);
        link.setText(activity.getString(textRes));
        // Sets only the bottom padding, its current value plus 16 pixels (not dp); the other sides
        // become zero.
        link.setPadding(0, 0, 0, link.getPaddingBottom() + 16);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    activity.startActivity(new Intent(action, Uri.parse(uri)));
                } catch (ActivityNotFoundException e) {
                    // No app on this device handles this link.
                }
                // Reached after the catch as well, so the notice closes even when no app took the
                // link.
                dismiss();
            }
        });
        content.addView(link);
    }
}
