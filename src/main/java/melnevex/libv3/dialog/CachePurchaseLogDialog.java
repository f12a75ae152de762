/*
 * Shows a debug list of every purchase log entry kept on the device, read once from
 * OrmUserPurchaseLogDbManager when the dialog is built. Each entry becomes one line of text, and
 * the Clear button asks the manager to delete all entries. The lines shown are a snapshot that is
 * never reread.
 */
package melnevex.libv3.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

/**
 * Debug dialog: the purchase log entries kept on the device, each with its time, product, action
 * and whether it has reached the server. "Clear" deletes them all.
 */
public class CachePurchaseLogDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<UserPurchaseLogInfo> logs = OrmUserPurchaseLogDbManager.INSTANCE.getAllPurchaseLogInfo();
        String[] lines = new String[logs.size()];
        for (int i = 0; i < logs.size(); i++) {
            UserPurchaseLogInfo log = logs.get(i);
            // For example, timestamp 1000, product p1, action code 2 and sent becomes "1000 p1 2
            // (sent)".
            lines[i] = log.getTimeStamp() + " " + log.getProductId() + " " + log.getActionCode() + (log.isLoggedToServer() ? " (sent)" : " (not sent)");
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Purchase log")
                .setItems(lines, null)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes only the stored entries; the lines array built above is left as
                        // it was.
                        OrmUserPurchaseLogDbManager.INSTANCE.deleteAllLogInfo();
                    }
                })
                .create();
    }
}
