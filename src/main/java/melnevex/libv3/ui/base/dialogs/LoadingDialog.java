/*
 * Builds a horizontal row of spinner and message in code once, and reuses the same Dialog for
 * every show. Each show call first rewrites the text, cancelability and cancel listener and only
 * then decides whether to display, so a second call while visible changes what the user sees
 * without stacking dialogs. The guarded dismiss lets hiding be called repeatedly, or before any
 * show, without effect.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog with a message. The show and hide methods under their several names do
 * the same; showing again while shown only updates the message, and nothing is shown once the
 * activity is finishing.
 */
public class LoadingDialog extends Dialog {

    private final Activity activity;
    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // requestWindowFeature has to run before setContentView, so it comes ahead of building the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp rounded to pixels, e.g. 24 at density 1.5.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(activity);
        // Left padding only, to space the text from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    public void show(boolean cancelable, String message) {
        show(cancelable, message, null);
    }

    public void show(boolean cancelable, String message, DialogInterface.OnCancelListener cancelListener) {
        messageView.setText(message);
        setCancelable(cancelable);
        // Touches outside never close it, even when cancelable lets Back cancel it.
        setCanceledOnTouchOutside(false);
        // A null listener clears one left from an earlier show.
        setOnCancelListener(cancelListener);
        // Already showing means only the fields above change; a finishing activity gets no new
        // window added.
        if (!isShowing() && !activity.isFinishing()) {
            show();
        }
    }

    public void showLoading(boolean cancelable, String message) {
        show(cancelable, message);
    }

    public void open(boolean cancelable, String message) {
        show(cancelable, message);
    }

    public void showDialog(boolean cancelable, String message) {
        show(cancelable, message);
    }

    public void showProgress(boolean cancelable, String message) {
        show(cancelable, message);
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing is a no-op, so every hide alias is safe to call
        // twice.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void hideLoading() {
        dismiss();
    }

    public void close() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    public void hideProgress() {
        dismiss();
    }
}
