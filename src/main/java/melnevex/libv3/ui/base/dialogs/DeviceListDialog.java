/*
 * Builds a titled vertical panel in code with a message and two buttons, and sends every way out
 * to the sign-in callback except the path that opens the device list. The manage button hands off
 * to RegisteredDevicesFragment, whose dismiss listener reports the cancellation only when no
 * reload was asked for. The cancel button and a cancel of the dialog itself report it directly.
 * The callback may be null, and each of these paths checks it before calling.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;
import melnevex.libv3.callback.SignInCallback;
import melnevex.libv3.ui.base.fragments.RegisteredDevicesFragment;

/**
 * Shown when sign-in hits the device limit: it offers the list of registered devices, where one
 * can be removed so that this device fits. Leaving without removing one cancels the sign-in.
 */
public class DeviceListDialog extends Dialog {

    public DeviceListDialog(final FragmentActivity activity, final SignInCallback signInCallback) {
        super(activity);
        setTitle(R.string.deviceLimitTitle);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the screen's density, e.g. 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setText(R.string.registered_devices);
        content.addView(message);
        Button manage = new Button(activity);
        manage.setText(R.string.remove_device_title);
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss, not cancel, so the cancel listener set below does not also report the
                // sign-in as cancelled.
                dismiss();
                RegisteredDevicesFragment devices = RegisteredDevicesFragment.newInstance(true);
                devices.setDismissListener(new RegisteredDevicesFragment.DismissListener() {
                    @Override
                    public void onResult(boolean reload) {
                        // A result with reload leaves the sign-in open; closing the list without
                        // it counts as giving up the sign-in.
                        if (!reload && signInCallback != null) {
                            signInCallback.onSignInCancelled();
                        }
                    }
                });
                devices.show(activity.getSupportFragmentManager(), "registered_devices");
            }
        });
        content.addView(manage);
        Button cancel = new Button(activity);
        cancel.setText(R.string.remove_device_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also dismiss rather than cancel, so the cancellation is reported once, here, and
                // not again by the cancel listener.
                dismiss();
                if (signInCallback != null) {
                    signInCallback.onSignInCancelled();
                }
            }
        });
        content.addView(cancel);
        setContentView(content);
        // Runs on a cancel of the dialog such as Back, not on dismiss(), so it never overlaps with
        // the two button paths.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (signInCallback != null) {
                    signInCallback.onSignInCancelled();
                }
            }
        });
    }
}
