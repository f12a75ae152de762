/*
 * Paints state overlays over the cover that the ImageView itself draws. The setters store state
 * and call invalidate. onDraw then lets the parent draw the image and paints, in this order: a
 * half-dark veil when info is incomplete; a dark bottom strip with centred white "SAMPLE" text;
 * and either a red "NEW" box or a blue dot in the top-right corner. All sizes follow a 12 sp text
 * size.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Magazine cover with overlays drawn on top: a "SAMPLE" strip for samples, a corner mark when the
 * indicator is on (a "NEW" label for the new indicator), and a dim veil while the issue's
 * information is incomplete.
 */
public class ObMagazineImageView extends ImageView {

    private static final int INDICATOR_NONE = 0;
    private static final int INDICATOR_PLAIN = 1;
    private static final int INDICATOR_NEW = 2;

    /**
     * One Paint serves every overlay, so each step sets its colour right before it draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicator = INDICATOR_NONE;
    private boolean sample;
    private boolean completeInfo = true;

    public ObMagazineImageView(Context context) {
        super(context);
    }

    public ObMagazineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObMagazineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showIndicator() {
        setIndicator(INDICATOR_PLAIN);
    }

    public void showNewIndicator() {
        setIndicator(INDICATOR_NEW);
    }

    public void hideIndicator() {
        setIndicator(INDICATOR_NONE);
    }

    private void setIndicator(int indicator) {
        if (this.indicator != indicator) {
            this.indicator = indicator;
            invalidate();
        }
    }

    public void setSample(boolean sample) {
        this.sample = sample;
        invalidate();
    }

    public void setCompleteInfo(boolean completeInfo) {
        this.completeInfo = completeInfo;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // With scaledDensity 2.0 the text is 24 px, so the sample strip is 1.6 × 24 = 38.4 px tall
        // and the text baseline sits 12 px above the bottom.
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        if (!completeInfo) {
            paint.setColor(Color.argb(128, 0, 0, 0));
            canvas.drawRect(0, 0, width, height, paint);
        }
        if (sample) {
            paint.setColor(Color.argb(200, 0, 0, 0));
            canvas.drawRect(0, height - textSize * 1.6f, width, height, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText("SAMPLE", (width - paint.measureText("SAMPLE")) / 2, height - textSize * 0.5f, paint);
        }
        if (indicator == INDICATOR_NEW) {
            // The box is the label width plus one text size, which leaves half a text size on
            // either side of "NEW". With 24 px text the box is 38.4 px tall and the baseline is
            // 27.6 px down.
            float labelWidth = paint.measureText("NEW") + textSize;
            paint.setColor(Color.RED);
            canvas.drawRect(width - labelWidth, 0, width, textSize * 1.6f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText("NEW", width - labelWidth + textSize / 2, textSize * 1.15f, paint);
        } else if (indicator == INDICATOR_PLAIN) {
            // The radius is half the text size, and the centre is one diameter in from the top and
            // right; with 24 px text that gives radius 12 and centre (width − 24, 24).
            float radius = textSize / 2;
            paint.setColor(Color.rgb(0, 150, 220));
            canvas.drawCircle(width - radius * 2, radius * 2, radius, paint);
        }
    }
}
