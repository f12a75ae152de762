/*
 * Test screen that lists six hard-coded product ids, including the Play static test ids, and
 * starts a Play purchase for whichever row is tapped. onCreate starts BillingHelper setup, builds
 * one row map per product and binds the rows through SampleListAdapter; a tap launches the
 * purchase with REQUEST_CODE. The result arrives in onActivityResult, which only parses and logs
 * the bought product id and sends nothing to a server.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.libv3.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleBuyActivity extends Activity {
    public static final String EMPTY_EXTRA_KEY = "";
    /**
     * onActivityResult handles only results that carry this code.
     */
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_WIDGET_ID = "buy_widget_id";

    private BillingHelper billingHelper;
    private String selectedProductId;
    private String widgetId;
    private int buyType;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only RESULT_OK results are parsed. The productId in the purchase JSON is logged, and
            // a record that fails to parse is logged as not bought.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    Log.d("Audio.Billing.Buy", "You have bought the " + productId + ". Excellent!");
                } catch (JSONException e) {
                    Log.d("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_sample_buy);
        // Setup starts as the screen opens, before any row can be tapped.
        billingHelper = new BillingHelper(this, buyType);
        billingHelper.startSetup();


        List prods = new ArrayList();
        final String[] productIds = new String[]{
                "test.audio.book",
                "testaudiobook",
                "android.test.purchased",
                "android.test.canceled",
                "android.test.refunded",
                "android.test.item_unavailable"
        };
        String[] productTitle = new String[]{
                "simple 1",
                "simple 2",
                "purchase",
                "cancel",
                "refund",
                "unavailable"
        };

        String[] from = {"head", "tail"};
        int[] to = {ResourceIds.IdRes.head_text, ResourceIds.IdRes.tail_text};
        // Each row is a map with "head" holding the title and "tail" holding the product id. Both
        // arrays share their order, so row i shows productTitle[i] above productIds[i].
        for(int i=0;i<productIds.length;i++){
            HashMap hm = new HashMap();
            hm.put(from[0], productTitle[i]);
            hm.put(from[1], productIds[i]);
            prods.add(hm);
        }

        Log.d("Audio.Billing", "show view ");
        ListView paymentlist = (ListView) findViewById(ResourceIds.IdRes.product_list);
        ListAdapter myAdapter = new SampleListAdapter(this, ResourceIds.LayoutIds.item_sample_buy, prods, from, to);
        paymentlist.setAdapter(myAdapter);
        paymentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = getIntent();
                    // position indexes productIds directly because the rows were added in array
                    // order; for example, tapping the third row (position 2) buys
                    // android.test.purchased.
                    selectedProductId = productIds[position];
                    widgetId = intent.getExtras().getString(SampleBuyActivity.EXTRA_WIDGET_ID);
                    Log.d("Audio.Billing", ""+selectedProductId+", widget_id:"+widgetId);
                    billingHelper.launchPurchase(selectedProductId, REQUEST_CODE, SampleBuyActivity.this);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                }
            }
        });
    }

    /**
     * Keeps its own row list instead of handing the items to ArrayAdapter, so getCount and getView
     * both read items rather than the superclass storage.
     */
    class SampleListAdapter extends ArrayAdapter<List<HashMap<String, String>>> {
        private Context context;
        private int layoutResId;
        private List<HashMap<String, String>> items;
        /**
         * keys and viewIds are parallel: keys[i] names the map entry whose text goes into the view
         * with id viewIds[i].
         */
        private String keys[ ];
        private int[] viewIds;

        public SampleListAdapter(Context context, int layoutResId, List<HashMap<String, String>> items, String[] keys, int[] viewIds) {
            super(context, layoutResId);
            Log.d("Audio", "show list");
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
            this.keys = keys;
            this.viewIds = viewIds;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("Audio", "show" + position);
            View view = convertView;
            // Recycled row views are reused; a new one is inflated only when convertView is null.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(layoutResId, parent, false);
            }
            HashMap<String, String> hm = items.get(position);
            TextView textView;
            // Example: for position 2, the head text view gets "purchase" and the tail text view
            // gets "android.test.purchased".
            for (int i=0;i<viewIds.length;i++) {
                textView = (TextView) view.findViewById(viewIds[i]);
                textView.setText(hm.get(keys[i]));
            }

            return view;
        }

        @Override
        public int getCount() {
            // The row count comes from items, because the superclass was given none.
            return items.size();
        }
    }
}
