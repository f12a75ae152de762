package melnevex.libv3.ui.feature.item;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import melnevex.libv3.ui.feature.BannerItem;

/**
 * One slide of a banner carousel: the item's image, scaled to fill the slide.
 */
public class BannerItemView extends ImageView {

    public BannerItemView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        setAdjustViewBounds(true);
    }

    public void bind(BannerItem item) {
        setContentDescription(item.getLinkUrl());
        setImageDrawable(null);
        Glide.with(getContext()).load(item.getImageUrl()).into(this);
    }
}
