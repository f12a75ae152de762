package melnevex.libv3.ui.feature.item;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * One slide of the v3 banner carousel: the widget's image, scaled to fill the slide.
 */
public class LegacyBannerItemView extends ImageView {

    public LegacyBannerItemView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setAdjustViewBounds(true);
    }

    public void bind(WidgetInfo widget) {
        setContentDescription(widget.getTitle());
        setImageDrawable(null);
        Glide.with(getContext()).load(widget.getImageUrl()).into(this);
    }
}
