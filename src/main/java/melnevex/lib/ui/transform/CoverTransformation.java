/*
 * A Glide BitmapTransformation that copies the cover into a same-sized ARGB_8888 bitmap. It then
 * paints a half-transparent black band over the bottom sixth for samples and puts the overlay
 * drawable in the bottom right corner. With neither mark the input bitmap is returned unchanged.
 */
package melnevex.lib.ui.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws the library marks over a cover: a dark band along the bottom for a sample, and the
 * overlay drawable (the format badge; 0 for none) in the bottom right corner.
 */
public class CoverTransformation extends BitmapTransformation {

    private final Context context;
    private final boolean sample;
    private final int overlayRes;

    public CoverTransformation(Context context, boolean sample, int overlayRes) {
        super(context);
        // Kept as the application context, so the transformation does not hold the Activity it was
        // built with.
        this.context = context.getApplicationContext();
        this.sample = sample;
        this.overlayRes = overlayRes;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (!sample && overlayRes == 0) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Reuses a pooled bitmap when one of that size exists and creates one otherwise. The
        // output keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        if (sample) {
            Paint band = new Paint();
            band.setColor(Color.argb(128, 0, 0, 0));
            // Alpha 128 of 255 is half-transparent. For a 600 pixel high cover the band runs from
            // y 500 to 600.
            canvas.drawRect(0, height - height / 6f, width, height, band);
        }
        if (overlayRes != 0) {
            Drawable overlay = ContextCompat.getDrawable(context, overlayRes);
            if (overlay != null) {
                // The overlay is a square a quarter of the cover width: on a 400 pixel wide cover
                // it takes the 100 by 100 corner at the bottom right.
                int size = width / 4;
                overlay.setBounds(width - size, height - size, width, height);
                overlay.draw(canvas);
            }
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache key, so each sample and overlay combination is
        // cached separately.
        return getClass().getName() + ":" + sample + ":" + overlayRes;
    }
}
