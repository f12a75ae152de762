package melnevex.libv3.ui.topseller.book;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.ui.feature.book.BookFeatureView;

/**
 * A top-chart row: the feature row of the item with its rank in the chart in the top corner.
 */
public class TopSellerBookView extends BookFeatureView {

    private TextView rankText;

    public TopSellerBookView(Context context, SpiceManager spiceManager, ShopActionListener callback, int contentType) {
        super(context, spiceManager, callback, contentType);
        rankText = new TextView(context);
        rankText.setTextColor(Color.WHITE);
        rankText.setBackgroundColor(Color.DKGRAY);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        rankText.setPadding(padding, 0, padding, 0);
        addView(rankText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /**
     * position is the row's index in the chart; the rank shown starts at 1.
     */
    public void setPosition(int position) {
        setListPosition(position);
        rankText.setText(String.valueOf(position + 1));
    }
}
