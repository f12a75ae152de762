package melnevex.libv3;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for Universal Image Loader. Every set caches in memory and on disk; the
 * rounded sets draw the image with the given corner radius and show the placeholder while
 * loading, for an empty URL and on failure.
 */
public final class ImageOptionsFactory {

    private ImageOptionsFactory() {
    }

    public static DisplayImageOptions createImageOptions() {
        return baseBuilder().build();
    }

    public static DisplayImageOptions createImageOptions(int radius, int placeholder) {
        return baseBuilder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    public static DisplayImageOptions createOptions(int radius, int placeholder) {
        return createImageOptions(radius, placeholder);
    }

    public static DisplayImageOptions createDefaultOptions() {
        return createImageOptions();
    }

    public static DisplayImageOptions createDisplayOptions() {
        return baseBuilder().resetViewBeforeLoading(true).build();
    }

    private static DisplayImageOptions.Builder baseBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
