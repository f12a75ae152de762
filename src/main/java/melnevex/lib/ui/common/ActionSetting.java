/*
 * Builds a quick-settings page in code. onCreateView makes a vertical, padded LinearLayout, adds a
 * title TextView when showTitle is set, then passes the layout to addContent. The default
 * addContent adds one button that starts SettingsActivity. Subclasses may replace getTitle and
 * addContent, and must supply onLoad, which onResume calls after the super call.
 */
package melnevex.lib.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Observer;

import melnevex.libv3.R;
import melnevex.libv3.utilities.SettingsActivity;

/**
 * Page of the quick settings whose action opens the app's settings screen. Subclasses load their
 * state in onLoad, which runs each time the page is shown.
 */
@SuppressLint("ValidFragment")
public abstract class ActionSetting extends Fragment implements Observer {

    /**
     * Used for every view, string, resource and intent of the page, in place of the fragment's own
     * host.
     */
    protected final Activity activity;
    protected final boolean isTablet;
    private final boolean showTitle;
    /**
     * Assigned in onCreateView; null until the first view is made, and replaced each time a new
     * view is made.
     */
    protected LinearLayout contentView;

    public ActionSetting(Activity activity, boolean isTablet, boolean showTitle) {
        this.activity = activity;
        this.isTablet = isTablet;
        this.showTitle = showTitle;
    }

    protected abstract void onLoad();

    protected String getTitle() {
        return activity.getString(R.string.action_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // This is 24 dp on tablets and 16 dp otherwise, scaled by density; a phone at density 2.0
        // gets 32 px on every side.
        int padding = (int) ((isTablet ? 24 : 16) * activity.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        if (showTitle) {
            TextView title = new TextView(activity);
            title.setText(getTitle());
            title.setTextSize(20);
            contentView.addView(title);
        }
        // Called after the title is added, so the content rows sit below it.
        addContent(contentView);
        return contentView;
    }

    protected void addContent(LinearLayout content) {
        Button open = new Button(activity);
        open.setText(getTitle());
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, SettingsActivity.class));
            }
        });
        content.addView(open);
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoad();
    }
}
