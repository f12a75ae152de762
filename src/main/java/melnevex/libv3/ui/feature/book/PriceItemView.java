package melnevex.libv3.ui.feature.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.R;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.ui.content.cell.ContentCell;

/**
 * One price cell of a widget grid: cover, name, price and rating. The layout comes from
 * getLayoutResId, which by default is getLayoutId; both are called from the constructor, so
 * overrides must return constants. Taps are handled by the adapter that holds the cell.
 */
public class PriceItemView extends FrameLayout {

    private ImageView cover;
    private TextView titleText;
    private TextView priceText;
    private RatingBar ratingBar;

    public PriceItemView(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler callback, int viewMode) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        cover = (ImageView) findViewById(R.id.cover);
        titleText = (TextView) findViewById(R.id.info);
        priceText = (TextView) findViewById(R.id.tag);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
    }

    protected int getLayoutResId() {
        return getLayoutId();
    }

    protected int getLayoutId() {
        return ResourceIds.LayoutIds.ITEM_PRICE_LAYOUT;
    }

    public void bind(ContentCell cell) {
        titleText.setText(cell.getLinkUrl());
        priceText.setText(cell.getTag());
        ratingBar.setRating((float) cell.getPrice5());
        // Clears the previous cover so a reused cell doesn't show it while the new one loads.
        cover.setImageBitmap(null);
        Glide.with(getContext()).load(cell.getSubtitle()).into(cover);
    }
}
