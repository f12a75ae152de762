/*
 * Cancels the notification with id 0 as it opens, then shows the "title" and "subtitle" extras of
 * its launching intent in two text views.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import melnevex.lib.R;

public class NotificationPlayer extends Activity {

    private TextView titleView, subtitleView;
    private String title, subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_player);
        ((NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(0);

        // A missing extra yields null, which TextView.setText shows as empty text.
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        subtitle = intent.getStringExtra("subtitle");

        titleView = (TextView) findViewById(R.id.notification_title);
        subtitleView = (TextView) findViewById(R.id.notification_subtitle);

        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
