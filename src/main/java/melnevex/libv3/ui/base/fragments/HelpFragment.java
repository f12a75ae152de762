/*
 * Shows a help screen with an email row and two call rows, which start an email chooser or a phone
 * call. The addresses and numbers come from string resources read through the static
 * FragmentTabs.instance. onCreateView builds the view tree once, wires the three click listeners
 * and hides rows according to boolean resources. It wraps everything in a full-size FrameLayout,
 * which later calls return unchanged. onStart reports the screen view and tells the fragment host
 * that this fragment started.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Observable;

import melnevex.lib.analytic.BaseFragment;
import melnevex.libv3.ResourceIds.BoolIds;
import melnevex.libv3.ResourceIds.IdRes;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ui.base.FragmentTabs;

/*
  This fragment contains help info such as phone numbers and email addresses.
 */
public class HelpFragment extends BaseFragment {

    private FrameLayout container;
    private LinearLayout extraSection;
    private View rootView;
    private RelativeLayout emailButton;
    private LinearLayout callButton;
    private LinearLayout callButtonAlt;
    private TextView emailText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view tree is built only on the first call for this fragment instance. The container
        // field doubles as the built flag, so later calls return the same FrameLayout, listeners
        // and visibility settings without reading resources again.
        if (this.container == null) {
            // attachToRoot is false because rootView is added to the wrapper FrameLayout below,
            // not to the supplied parent.
            rootView = inflater.inflate(LayoutIds.fragment_help, container, false);

            emailButton = (RelativeLayout) rootView.findViewById(IdRes.layout_email);
            callButton = (LinearLayout) rootView.findViewById(IdRes.layout_call);
            callButtonAlt = (LinearLayout) rootView.findViewById(IdRes.layout_call_alt);

            emailText = (TextView) rootView.findViewById(IdRes.txt_email);
            // FragmentTabs.instance must be set before this view is created, since it supplies the
            // resources for the displayed address.
            emailText.setText(FragmentTabs.instance.getResources().getString(StringIds.help_email));

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
                    intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
                    // The mailto URI uses the same help_email string shown in emailText, so the
                    // app picked in the chooser opens a message addressed to it.
                    intent.setData(Uri.parse("mailto:" + FragmentTabs.instance.getResources().getString(StringIds.help_email)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // If no installed app can take the chooser intent, the exception is caught
                        // and a short toast is shown instead of crashing.
                        startActivity(Intent.createChooser(intent, "Send email via :"));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email applications installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each call row builds a tel: URI from its own string resource: this row uses
                    // help_phone and the alternate row uses help_phone_alt.
                    String phoneNumber = "tel:" + FragmentTabs.instance.getResources().getString(StringIds.help_phone);
                    // Create the intent.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException ex) {
                        // No app on this device places calls.
                    }
                }
            });

            callButtonAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phoneNumber = "tel:" + FragmentTabs.instance.getResources().getString(StringIds.help_phone_alt);
                    // Create the intent.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException ex) {
                        // No app on this device places calls.
                    }
                }
            });
            this.container = new FrameLayout(getActivity());
            // -1 is MATCH_PARENT for both width and height, so the wrapper fills its parent.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            this.container.setLayoutParams(layoutParams);
            // A clickable root consumes touch events, so taps on empty areas don't reach views
            // underneath this fragment.
            this.rootView.setClickable(true);

            // Hide UI elements according to specified configuration
            this.extraSection = (LinearLayout) this.rootView.findViewById(IdRes.layout_extra_section);
            // A flag set to false removes its row with GONE, which also frees the row's layout
            // space. A flag set to true leaves the XML visibility as it is.
            if (!this.getResources().getBoolean(BoolIds.show_extra_section)) {
                this.extraSection.setVisibility(View.GONE);
            }
            if (!this.getResources().getBoolean(BoolIds.show_email)) {
                this.emailButton.setVisibility(View.GONE);
            }
            if (!this.getResources().getBoolean(BoolIds.show_call)) {
                this.callButton.setVisibility(View.GONE);
            }
            if (!this.getResources().getBoolean(BoolIds.show_call_alt)) {
                this.callButtonAlt.setVisibility(View.GONE);
            }

            this.container.setLayoutParams(layoutParams);
            this.container.addView(rootView);

            return this.container;
        } else {
            return this.container;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        // The host is told after screen tracking, and on every start, not only the first.
        getFragmentHost().onFragmentStarted();
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected String getScreenName() {
        return "help";
    }

    /**
     * Notifications from observed objects are ignored by this screen.
     */
    @Override
    public void update(Observable observable, Object o) {
    }

}
