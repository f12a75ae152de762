/*
 * Builds its image and title views in code and fills them for each widget in bind. bind clears the
 * old image first, so a reused cell does not show it while Glide loads the new one.
 */
package melnevex.libv3.ui.feature.item;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * A shop widget as a cell: its image above its title.
 */
public class ShopWidgetItemView extends LinearLayout {

    private ImageView image;
    private TextView title;

    public ShopWidgetItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 96dp in pixels. The image is that wide and a third taller, e.g. 192 by 256 pixels at
        // density 2, and the title has the same width.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(size, size * 4 / 3));
        title = new TextView(context);
        title.setMaxLines(2);
        addView(title, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
    }

    public void bind(WidgetInfo widget) {
        title.setText(widget.getTitle());
        image.setImageDrawable(null);
        Glide.with(getContext()).load(widget.getImageUrl()).into(image);
    }
}
