/*
 * Builds a vertical list from WidgetInfo entries, one row each with a Glide-loaded cover beside a
 * column of title and description. setItems removes earlier rows before building, so each call
 * replaces the list. A tap on a row reaches the listener with the widget and its index, and is
 * dropped while no listener is set.
 */
package melnevex.libv3.ui.topseller;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * The related titles of a detail page, one row each with cover, title and description; a tap
 * hands the widget to the listener's onWidgetClicked.
 */
public class RelatedBooksAdapter extends LinearLayout {

    private AudioDetailCallback listener;
    private int contentType;

    public RelatedBooksAdapter(Activity activity, int contentType) {
        super(activity);
        this.contentType = contentType;
        setOrientation(VERTICAL);
    }

    public void setListener(AudioDetailCallback listener) {
        this.listener = listener;
    }

    public void setItems(List<WidgetInfo> widgets) {
        removeAllViews();
        // 64 dp in pixels gives the cover width and four thirds of it the height, e.g. 128 by 170
        // px at density 2.0 (512 / 3 truncated to 170).
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        for (int i = 0; i < widgets.size(); i++) {
            final WidgetInfo widget = widgets.get(i);
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            ImageView cover = new ImageView(getContext());
            Glide.with(getContext()).load(widget.getImageUrl()).into(cover);
            row.addView(cover, new LayoutParams(size, size * 4 / 3));
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(widget.getTitle());
            texts.addView(title);
            TextView description = new TextView(getContext());
            description.setText(widget.getDescription());
            texts.addView(description);
            row.addView(texts);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so setListener may come before or after
                    // setItems.
                    if (listener != null) {
                        listener.onWidgetClicked(widget, position);
                    }
                }
            });
            addView(row);
        }
    }
}
