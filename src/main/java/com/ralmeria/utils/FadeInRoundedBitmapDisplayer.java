/*
 * Extends the image loader's rounded-corner displayer so that the rounded bitmap fades in. The
 * parent draws the bitmap first, and then a fade-in runs only when the image came from the network
 * or the disk cache.
 */
package com.ralmeria.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class FadeInRoundedBitmapDisplayer extends RoundedBitmapDisplayer{

	/**
	 * Fade length in milliseconds, passed to animate on every eligible display.
	 */
	int durationMillis;
	public FadeInRoundedBitmapDisplayer(int durationMillis, int roundedPixels) {
		super(roundedPixels);
		this.durationMillis = durationMillis;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		super.display(bitmap, imageAware, loadedFrom);
		// Images from the memory cache are shown without animation, so scrolling back to them does
		// not flicker.
		if ((loadedFrom == LoadedFrom.NETWORK) || (loadedFrom == LoadedFrom.DISC_CACHE)) {
            animate(imageAware.getWrappedView(), durationMillis);
        }
	}
	
	
	/**
	 * The alpha animation runs from 0.25 to fully opaque with a decelerating curve; a null view is
	 * skipped.
	 */
	public static void animate(View imageView, int durationMillis) {
        if (imageView != null) {
            AlphaAnimation fadeImage = new AlphaAnimation(0.25f, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(fadeImage);
        }
    }
}
