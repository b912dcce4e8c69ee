/*
 * Holds five lazily built image-loader option sets that share the same placeholders and memory and
 * disk caching; they differ in fade-in display, EXIF handling and bitmap format. Each getter
 * builds its set on the first call and returns the same instance after that.
 */
package com.ralmeria.utils;

import android.graphics.Bitmap;

import com.ralmeria.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class UnivImgCfg {
    private static DisplayImageOptions fullImgDIO;

    public static DisplayImageOptions fullImgDIO() {
        if (fullImgDIO == null) {
            // The empty-URI image is set twice and the later call takes effect, so an empty URI
            // shows the banner icon, as does a failed load, while loading shows the placeholder.
            fullImgDIO = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnLoading(R.drawable.placeholder_imge)
                    .showImageOnFail(R.drawable.ralmeria_banner_icon)
                    .showImageForEmptyUri(R.drawable.ralmeria_banner_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }
        return fullImgDIO;
    }

    private static DisplayImageOptions fullImgFadeDIO;

    public static DisplayImageOptions fullImgFadeDIO() {
        if (fullImgFadeDIO == null) {
            // Same as fullImgDIO plus a one-second fade-in and RGB_565 decoding, which stores two
            // bytes per pixel instead of four.
            fullImgFadeDIO = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnLoading(R.drawable.placeholder_imge)
                    .showImageOnFail(R.drawable.ralmeria_banner_icon)
                    .showImageForEmptyUri(R.drawable.ralmeria_banner_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(1000))
                    .build();
        }
        return fullImgFadeDIO;
    }

    private static DisplayImageOptions fullImgFadeRoundedDIO;

    public static DisplayImageOptions fullImgFadeRoundedDIO() {
        if (fullImgFadeRoundedDIO == null) {
            // Same as fullImgDIO but uses FadeInRoundedBitmapDisplayer instead of the default
            // displayer, and keeps the default bitmap format.
            fullImgFadeRoundedDIO = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnLoading(R.drawable.placeholder_imge)
                    .showImageOnFail(R.drawable.ralmeria_banner_icon)
                    .showImageForEmptyUri(R.drawable.ralmeria_banner_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new FadeInRoundedBitmapDisplayer(1000, 6))
                    .build();
        }
        return fullImgFadeRoundedDIO;
    }

    private static DisplayImageOptions fullImgExifDIO;

    public static DisplayImageOptions fullImgExifDIO() {
        if (fullImgExifDIO == null) {
            // Same as fullImgDIO but rotates images by their EXIF orientation tag before display.
            fullImgExifDIO = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnLoading(R.drawable.placeholder_imge)
                    .showImageOnFail(R.drawable.ralmeria_banner_icon)
                    .showImageForEmptyUri(R.drawable.ralmeria_banner_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .build();
        }
        return fullImgExifDIO;
    }

    private static DisplayImageOptions fullImgExifFadeDIO;

    public static DisplayImageOptions fullImgExifFadeDIO() {
        if (fullImgExifFadeDIO == null) {
            // Combines EXIF rotation with a 400 ms fade-in, faster than the 1000 ms of
            // fullImgFadeDIO.
            fullImgExifFadeDIO = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher)
                    .showImageOnLoading(R.drawable.placeholder_imge)
                    .showImageOnFail(R.drawable.ralmeria_banner_icon)
                    .showImageForEmptyUri(R.drawable.ralmeria_banner_icon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();
        }
        return fullImgExifFadeDIO;
    }
}
