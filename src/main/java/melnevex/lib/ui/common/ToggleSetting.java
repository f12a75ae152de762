/*
 * Replaces the parent's button with a Switch bound to a boolean in the private "quick_settings"
 * preferences. The switch starts from the stored value, or on when nothing is stored. Each flip
 * stores the new value and then calls onStateChanged. onLoad is still left for subclasses to
 * define.
 */
package melnevex.lib.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import melnevex.libv3.R;

/**
 * Page of the quick settings with one switch: whether the app shows notifications. The choice is
 * kept, and onStateChanged tells the page's owner each time it changes.
 */
@SuppressLint("ValidFragment")
public abstract class ToggleSetting extends ActionSetting {

    private static final String PREFS = "quick_settings";
    private static final String KEY_NOTIFICATIONS = "notifications_enabled";

    private Switch toggle;

    public ToggleSetting(Activity activity, boolean isTablet, boolean showTitle) {
        super(activity, isTablet, showTitle);
    }

    public abstract void onStateChanged(boolean enabled);

    @Override
    protected String getTitle() {
        return activity.getString(R.string.toggle_setting);
    }

    @Override
    protected void addContent(LinearLayout content) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        toggle = new Switch(activity);
        toggle.setText(getTitle());
        // The start value is set before the listener is attached, so it neither writes the
        // preference nor calls onStateChanged.
        toggle.setChecked(prefs.getBoolean(KEY_NOTIFICATIONS, true));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value.
                prefs.edit().putBoolean(KEY_NOTIFICATIONS, isChecked).apply();
                onStateChanged(isChecked);
            }
        });
        content.addView(toggle);
    }
}
