/*
 * Renders one purchase option row. A layout is inflated into this LinearLayout and its child views
 * are looked up once. bindItem then fills them from a PurchaseItem each time the row is shown. The
 * owner gets the buy or subscribe button through getIconView and attaches its own click handler to
 * it.
 */
package melnevex.libv3.ui.purchase;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.item.purchase.PurchaseItem;

public class PurchaseOptionView extends LinearLayout {

    private TextView titleView;
    private TextView priceView;
    private ImageView iconView;
    private ImageView imageView;
    private View dividerView;
    private TextView promoView;

    public PurchaseOptionView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true adds the inflated views as children, so
        // initViews can find them with findViewById right after.
        inflater.inflate(ResourceIds.LayoutIds.item_purchase_option, this, true);
        initViews();
    }

    protected void initViews() {
        titleView = (TextView) findViewById(ResourceIds.ViewIds.text_option_title);
        priceView = (TextView) findViewById(ResourceIds.ViewIds.text_option_price);
        iconView = (ImageView) findViewById(ResourceIds.ViewIds.image_option_button);
        imageView = (ImageView) findViewById(ResourceIds.ViewIds.image_option);
        dividerView = findViewById(ResourceIds.ViewIds.view_divider);
        promoView = (TextView) findViewById(ResourceIds.ViewIds.text_option_promotion);
    }

    public void bindItem(PurchaseItem item, boolean pendingPrice) {

        // The divider is hidden on every bind, whatever the item.
        dividerView.setVisibility(View.GONE);

        promoView.setText(item.getTextPromotion());

        if (pendingPrice) {
            findViewById(ResourceIds.ViewIds.layout_pending_price).setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the price's space, so the row does not shift when
            // the real price replaces the pending indicator.
            priceView.setVisibility(INVISIBLE);
        } else {
            findViewById(ResourceIds.ViewIds.layout_pending_price).setVisibility(GONE);
            priceView.setVisibility(VISIBLE);
            priceView.setText(item.getPriceText());
        }

        // Subscription items get the subscription button and a blue price, and all others get the
        // buy button and a red price. Both are set on each bind, so a reused row carries no old
        // colour.
        if (item.isSubscriptionIssues()) {
            iconView.setImageResource(ResourceIds.DrawableIds.button_subscription);
            priceView.setTextColor(Color.parseColor("#1A9BFC"));
        } else {
            iconView.setImageResource(ResourceIds.DrawableIds.button_buy);
            priceView.setTextColor(Color.RED);
        }

        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Glide.with(getContext())
                    .load(item.getImageUrl())
                    .asBitmap()
                    .approximate()
                    .into(imageView);
        } else {
            // Every listed resource is loaded into the same imageView, and Glide replaces an
            // earlier request on a target with the later one.
            for (Integer resourceId : item.getImageResources()) {
                Glide.with(getContext())
                        .load(resourceId)
                        .asBitmap()
                        .approximate()
                        .into(imageView);
            }
        }

        // The accessibility label is the prefix string followed by the item's price type name.
        iconView.setContentDescription(getContext().getString(ResourceIds.StringIds.button_description_prefix) +
                item.getPriceItemType().toString());
    }


    public void reset() {
    }

    public View getIconView() {
        return iconView;
    }
}
