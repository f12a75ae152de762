/*
 * Builds its view in code on each call as two text lines: the package's version from the
 * PackageManager, and the maker, model and Android release of the device from Build. Nothing is
 * kept between calls.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The settings detail page of the quick settings: the app's version and the device it runs on.
 */
public class SettingsDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        // Stays empty when the package lookup fails, so the line then reads just "Version ".
        String version = "";
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // A version name 1.2 with code 12 gives "1.2 (12)".
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        addLine(content, "Version " + version);
        // Read from the Build constants of the running device.
        addLine(content, Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        return content;
    }

    private void addLine(LinearLayout content, String text) {
        TextView line = new TextView(getActivity());
        line.setText(text);
        content.addView(line);
    }
}
