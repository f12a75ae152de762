package melnevex.lib.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import melnevex.lib.R;

/**
 * Toasts and dialog dismissal that are safe to call when the activity is already gone: nothing is
 * shown for a null or finishing activity or an empty message.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Activity activity, String message, int duration) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(activity, message, duration).show();
    }

    public static void showToast(Activity activity, String message, int duration) {
        show(activity, message, duration);
    }

    /**
     * Dismisses the dialog only while it is showing in a live activity.
     */
    public static void dismiss(Activity activity, Dialog dialog) {
        if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialog(DialogFragment fragment, boolean allowStateLoss) {
        if (fragment == null || fragment.getFragmentManager() == null) {
            return;
        }
        if (allowStateLoss) {
            fragment.dismissAllowingStateLoss();
        } else {
            fragment.dismiss();
        }
    }

    public static void showPaymentResult(Fragment fragment, boolean success) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            show(activity, activity.getString(success ? R.string.payment_result_success : R.string.payment_result_failed), Toast.LENGTH_SHORT);
        }
    }
}
