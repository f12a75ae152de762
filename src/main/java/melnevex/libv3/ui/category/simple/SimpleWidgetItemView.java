/*
 * A list-item view that inflates the widget item layout into itself, looks up the title,
 * description and image views once, and fills them from a WidgetInfo in bindData. Images load
 * through the shared ImageLoader with default options, and a null URL shows the placeholder
 * drawable instead.
 */
package melnevex.libv3.ui.category.simple;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class SimpleWidgetItemView extends BaseItemView<WidgetInfo> {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    public SimpleWidgetItemView(Context context) {
        super(context);

        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageOptionsFactory.createImageOptions();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceIds.LayoutIds.item_widget, this, true);

        // Must follow the inflate, since the lookups find children of the layout just attached to
        // this view.
        initViews();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ResourceIds.IdRes.widget_title);
        descriptionView = (TextView) findViewById(ResourceIds.IdRes.widget_description);
        imageView = (ImageView) findViewById(ResourceIds.IdRes.widget_image);
    }

    @Override
    public void bindData(WidgetInfo info) {
        titleView.setText(info.getTitle());
        descriptionView.setText(info.getDescription());

        // load image
        if (info.getImageUrl() == null) {
            // Setting the placeholder explicitly also replaces any image left from an earlier
            // bindData call.
            imageView.setImageResource(ResourceIds.DrawableIds.image_placeholder);
        } else {
            imageLoader.displayImage(info.getImageUrl(), imageView, imageOptions);
        }
    }
}
