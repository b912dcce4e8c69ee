/*
 * Lazily builds one shared image-loader option set with placeholders, memory and disk caching and
 * EXIF-based rotation, and returns that same instance on every later call.
 */
package com.ralmeria.utils;

import android.graphics.Bitmap;

import com.ralmeria.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UIL {
	private static DisplayImageOptions fullDIOptions;

	public static DisplayImageOptions getOptions() {
		if (fullDIOptions == null) {
			// RGB_565 stores two bytes per pixel instead of four, at the cost of transparency.
			fullDIOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.placeholder_imge)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.placeholder_imge)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return fullDIOptions;
	}
}
