package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows the dialog only while the activity is alive.
     */
    public static void show(Activity activity, Dialog dialog) {
        if (activity == null || dialog == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
