/*
 * Builds, in code, a vertical cell of an icon, a centred name and a mark. bind fills the name and
 * starts loading the icon, setColorIndex picks the name's colour from a fixed palette, and the
 * mark's visibility is left to the caller through showWidgetMark and hideWidgetMark.
 */
package melnevex.libv3.ui.browse.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;

/**
 * A cell of the audio widget grid: icon and name, plus a mark for entries that hold further
 * widgets. The colour index picks the name's colour.
 */
public class GridItemView extends LinearLayout {

    /**
     * Five colours; any index wraps onto them in setColorIndex.
     */
    private static final int[] COLORS = {Color.BLACK, Color.rgb(0, 150, 136), Color.rgb(33, 150, 243), Color.rgb(244, 67, 54), Color.rgb(255, 152, 0)};

    private ImageView icon;
    private TextView name;
    private TextView widgetMark;

    public GridItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        icon = new ImageView(context);
        addView(icon, new LayoutParams(size, size));
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        addView(name);
        widgetMark = new TextView(context);
        // The mark is visible until hideWidgetMark is called.
        widgetMark.setText("\u203a");
        addView(widgetMark);
    }

    public void bind(AudioBookInfo item) {
        name.setText(item.getTitle());
        // Cleared first so a reused cell doesn't show its previous icon while Glide loads.
        icon.setImageDrawable(null);
        // The icon image is preferred, with the cover as a fallback when it is null.
        String url = item.getIconImageUrl() != null ? item.getIconImageUrl() : item.getCoverUrl();
        Glide.with(getContext()).load(url).into(icon);
    }

    public void setColorIndex(int colorIndex) {
        // Absolute value, then modulo 5: index 7 gives 2 and index -3 gives 3, so each index picks
        // one of the five entries.
        name.setTextColor(COLORS[Math.abs(colorIndex) % COLORS.length]);
    }

    public void showWidgetMark() {
        widgetMark.setVisibility(VISIBLE);
    }

    public void hideWidgetMark() {
        widgetMark.setVisibility(GONE);
    }
}
