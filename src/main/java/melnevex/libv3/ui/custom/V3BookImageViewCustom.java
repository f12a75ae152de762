/*
 * Shows a cover loaded by Glide and paints the optional badge and highlight over it in onDraw.
 * Each setter only stores its values and calls invalidate to get a redraw. Both labels share one
 * white text paint sized in init and one background paint that is recoloured for each label.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Book cover with two optional labels drawn over it: a badge in the top corner (e.g. "Audio") and a
 * highlight strip along the bottom whose colour is chosen by index (1 red, 2 blue, 3 yellow,
 * 4 green, anything else grey).
 */
public class V3BookImageViewCustom extends ImageView {

    private static final int[] HIGHLIGHT_COLORS = {Color.GRAY, Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN};
    private static final int[] BADGE_COLORS = {Color.DKGRAY, Color.RED, Color.rgb(255, 140, 0)};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private String badge;
    private int badgeStyle;
    private String highlight;
    private int highlightColor;

    public V3BookImageViewCustom(Context context) {
        super(context);
        init();
    }

    public V3BookImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public V3BookImageViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        // 12sp in pixels; the padding and label height in onDraw are derived from this size.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Shows the placeholder at once and the cover from url when it has loaded.
     */
    public void setCover(String url, int placeholder) {
        setImageResource(placeholder);
        // A null or empty url leaves the placeholder; otherwise Glide keeps showing it while the
        // cover loads.
        if (url != null && !url.isEmpty()) {
            Glide.with(getContext()).load(url).placeholder(placeholder).into(this);
        }
    }

    public void clearCover() {
        setImageDrawable(null);
    }

    /**
     * style picks the badge colour: 1 red, 2 orange, anything else dark grey.
     */
    public void setBadge(String badge, int style) {
        this.badge = badge;
        this.badgeStyle = style;
        invalidate();
    }

    public void clearBadge() {
        badge = null;
        invalidate();
    }

    public void setHighlight(String text, int color) {
        this.highlight = text;
        this.highlightColor = color;
        invalidate();
    }

    public void clearHighlight() {
        highlight = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 24px text size (12sp at scaledDensity 2), padding is 8 and each label band is
        // 40px tall.
        float padding = textPaint.getTextSize() / 3;
        float lineHeight = textPaint.getTextSize() + 2 * padding;
        if (badge != null && !badge.isEmpty()) {
            // A style outside the array falls back to dark grey at index 0; for example, -1 and 3
            // both do.
            backgroundPaint.setColor(badgeStyle >= 0 && badgeStyle < BADGE_COLORS.length ? BADGE_COLORS[badgeStyle] : BADGE_COLORS[0]);
            // The badge box fits its text at the top-left corner, and the baseline sits padding
            // plus the descent above the box's bottom edge.
            canvas.drawRect(0, 0, textPaint.measureText(badge) + 2 * padding, lineHeight, backgroundPaint);
            canvas.drawText(badge, padding, lineHeight - padding - textPaint.descent(), textPaint);
        }
        if (highlight != null && !highlight.isEmpty()) {
            backgroundPaint.setColor(highlightColor >= 0 && highlightColor < HIGHLIGHT_COLORS.length ? HIGHLIGHT_COLORS[highlightColor] : HIGHLIGHT_COLORS[0]);
            // The strip spans the full width along the bottom edge and is drawn after the badge,
            // so on a very short view it covers the badge.
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), backgroundPaint);
            canvas.drawText(highlight, padding, getHeight() - padding - textPaint.descent(), textPaint);
        }
    }
}
