/*
 * Shows an about screen with the device's machine id and the app's version, and opens two
 * configured web addresses in a browser when their rows are tapped. onCreateView builds the view
 * only on its first call: it inflates the layout, wires the two click listeners and fills the
 * texts, then wraps everything in a FrameLayout kept in a field. Later calls return that same
 * wrapper unchanged. onStart records a screen view and logs an about-opened event every time the
 * fragment starts.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Observable;

import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.config.AppConfig;
import melnevex.libv3.R;
import melnevex.libv3.utilities.ResourceUtils;

public class AboutFragment extends BaseFragment {


    private View rootView;
    private FrameLayout container;

    private TextView versionText;
    private TextView deviceIdText;
    private RelativeLayout websiteLayout;
    private RelativeLayout privacyLayout;


    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // The field, not the parent parameter of the same name, decides whether the view already
        // exists. A non-null field means the layout was built before, so inflation and listener
        // wiring are skipped.
        if (this.container == null)
        {
            // Inflates against the parent argument with attachToRoot false, so layout params
            // resolve but the view is left unattached. Only the wrapper created below adds it.
            rootView = inflater.inflate(R.layout.fragment_about, container, false);

            deviceIdText = (TextView)rootView.findViewById(R.id.device_id_text);
            versionText = (TextView)rootView.findViewById(R.id.version_text);
            websiteLayout = (RelativeLayout)rootView.findViewById(R.id.website_layout);
            privacyLayout = (RelativeLayout)rootView.findViewById(R.id.privacy_layout);

            websiteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    // The address comes from a string resource read through ResourceUtils with the
                    // current activity, then is opened with a generic view intent.
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(ResourceUtils.getString(getActivity(), R.string.website_url)));
                    startActivity(intent);
                }
            });

            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    // Same as the website row, but the address comes from the R.string.eu
                    // resource.
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(ResourceUtils.getString(getActivity(), R.string.eu)));
                    startActivity(intent);
                }
            });

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            deviceIdText.setText(AppConfig.machineId);
            // Starts empty so the version text is blank, rather than missing, if the package
            // lookup below throws.
            String version = "";
            try {
                PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Formats as the version name followed by the version code in parentheses, for
                // example name 3.2 and code 12 give "3.2 (12)".
                version = pinfo.versionName  + " ("+pinfo.versionCode+")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionText.setText(version);

            TextView header = (TextView)rootView.findViewById(R.id.header_text);
            header.setText(R.string.about_title);

            this.container = new FrameLayout(getActivity());
            this.container.setLayoutParams(params);

            // A clickable root consumes touches, so taps on blank areas are not passed to views
            // underneath this fragment.
            rootView.setClickable(true);
            this.container.setLayoutParams(params);
            this.container.addView(rootView);

            return this.container;
        }
        else
        {
            return this.container;
        }
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected String getScreenName() {
        return "about";
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Called from onStart rather than onCreateView, so a return to this screen counts again
        // even though the cached view is reused.
        trackScreenView();
        this.getEventLogger().logAboutOpened();

    }
}
