/*
 * Debug dialog that lists the in-app product ids the billing account owns and consumes the one
 * tapped. A BillingHelper is created and set up together with the dialog, and once its service
 * connects or setup finishes, the owned ids are read into the adapter, which starts out empty. A
 * tap passes the chosen id to consume and shows the returned code in a toast. The helper is
 * disposed when the fragment is destroyed.
 */
package melnevex.libv3.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import melnevex.libv3.service.play.billing.BillingHelper;

/**
 * Debug dialog: the in-app products the Play account owns. Choosing one consumes it, so it can be
 * bought again.
 */
public class ConsumableProductDialog extends DialogFragment {

    private BillingHelper billingHelper;
    private ArrayAdapter<String> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        billingHelper = new BillingHelper(getActivity(), 0);
        billingHelper.setServiceListener(new BillingHelper.ServiceListener() {
            @Override
            public void onSetupFailed(int responseCode) {
            }

            @Override
            public void onServiceConnected() {
                // Both the connect and setup-finished callbacks refill the list; showOwnedProducts
                // clears it first, so running twice leaves no duplicates.
                showOwnedProducts();
            }

            @Override
            public void onSetupFinished(int responseCode) {
                showOwnedProducts();
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        // Setup starts only after the listener is set, so no setup callback comes before there is
        // a listener to receive it.
        billingHelper.startSetup();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Consumable products")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing here reloads the list after consuming.
                        int response = billingHelper.consume(adapter.getItem(which));
                        Toast.makeText(getActivity(), "Consume: " + response, Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        // Disposing before super releases the billing helper while the fragment is still in place.
        billingHelper.dispose();
        super.onDestroy();
    }

    private void showOwnedProducts() {
        ArrayList<String> skus = billingHelper.getPurchases().getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        adapter.clear();
        // If the bundle has no list under that key, the adapter stays empty instead of failing.
        if (skus != null) {
            adapter.addAll(skus);
        }
        adapter.notifyDataSetChanged();
    }
}
