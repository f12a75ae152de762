package melnevex.lib;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shared Universal Image Loader options for issue covers.
 */
public class DisplayOptionsFactory
{
	private static DisplayOptionsFactory instance;

	private DisplayImageOptions coverOptions;

	private DisplayOptionsFactory()
	{
	}

	public static synchronized DisplayOptionsFactory getInstance()
	{
		if (instance == null)
		{
			instance = new DisplayOptionsFactory();
		}
		return instance;
	}

	/**
	 * Covers are cached in memory and on disk and the view is cleared before each load, so a
	 * recycled cell does not show the previous cover.
	 */
	public synchronized DisplayImageOptions getCoverOptions()
	{
		if (coverOptions == null)
		{
			coverOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.resetViewBeforeLoading(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return coverOptions;
	}
}
