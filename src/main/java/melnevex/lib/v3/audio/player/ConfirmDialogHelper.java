/*
 * Builds and shows an AlertDialog whose two buttons run the given callbacks, keeping a reference
 * so a later show or dismiss can close it.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One yes/no dialog at a time. The negative label comes before the positive one, as the
 * buttons read from left to right.
 */
public class ConfirmDialogHelper {

    private AlertDialog dialog;

    public void show(Context context, String title, String message, String negativeText, String positiveText,
                     final Runnable onPositive, final Runnable onNegative) {
        // Closing any earlier dialog first keeps at most one dialog from this helper on screen.
        dismiss();
        // The context has to be able to show windows, such as an activity; a null runnable makes
        // its button only close the dialog.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNegative != null) {
                            onNegative.run();
                        }
                    }
                })
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onPositive != null) {
                            onPositive.run();
                        }
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when a button press has already closed the dialog, so the old dialog is not
        // held.
        dialog = null;
    }
}
