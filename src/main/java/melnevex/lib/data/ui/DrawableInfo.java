package melnevex.lib.data.ui;

import android.graphics.drawable.Drawable;

/**
 * A drawable loaded in the background for an item, e.g. a book's background image.
 */
public class DrawableInfo {
    private final Drawable drawable;

    public DrawableInfo(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
