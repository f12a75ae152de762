/*
 * Shows WidgetInfo banners side by side in a horizontally scrolling row held in one inner
 * LinearLayout. setItems clears that row and adds one Glide-loaded image per widget, so each call
 * replaces the banners. A tap passes the widget and its index to the listener if one is set at
 * that moment.
 */
package melnevex.libv3.ui.topseller;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * A strip of banner images of widgets shown over a detail page; a tap hands the widget to the
 * listener's onWidgetClicked.
 */
public class WidgetBannerView extends HorizontalScrollView {

    private LinearLayout strip;
    private AudioDetailCallback listener;
    private int contentType;

    public WidgetBannerView(Activity activity, int contentType) {
        super(activity);
        this.contentType = contentType;
        strip = new LinearLayout(activity);
        // A HorizontalScrollView takes a single child, so the banners go into strip rather than
        // into this view.
        addView(strip);
    }

    public void setListener(AudioDetailCallback listener) {
        this.listener = listener;
    }

    public void setItems(List<WidgetInfo> widgets) {
        strip.removeAllViews();
        // Each banner is 96 dp tall, e.g. 192 px at density 2.0; adjustViewBounds with a
        // WRAP_CONTENT width lets the width follow the image's aspect ratio.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        for (int i = 0; i < widgets.size(); i++) {
            final WidgetInfo widget = widgets.get(i);
            final int position = i;
            ImageView banner = new ImageView(getContext());
            banner.setAdjustViewBounds(true);
            banner.setContentDescription(widget.getTitle());
            Glide.with(getContext()).load(widget.getImageUrl()).into(banner);
            banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onWidgetClicked(widget, position);
                    }
                }
            });
            strip.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
        }
    }
}
