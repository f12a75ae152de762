/*
 * Builds two text views in code inside an 8dp padding, and bind sets them from a widget's title
 * and description; no images are loaded.
 */
package melnevex.libv3.ui.feature.item;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * A shop widget as a plain text row: its title and, below it, its description.
 */
public class StaticWidgetItemView extends LinearLayout {

    private TextView title;
    private TextView description;

    public StaticWidgetItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 8dp converted to pixels for the current screen, e.g. 16 at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        addView(title);
        description = new TextView(context);
        addView(description);
    }

    public void bind(WidgetInfo widget) {
        title.setText(widget.getTitle());
        description.setText(widget.getDescription());
    }
}
