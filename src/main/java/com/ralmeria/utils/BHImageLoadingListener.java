package com.ralmeria.utils;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener of the app: when an image fails for lack of memory, it frees the loader's
 * memory cache and loads the image once more into the view named by getImageView().
 */
public class BHImageLoadingListener extends SimpleImageLoadingListener {

    private boolean retried = false;

    /** The view the image is meant for, or null. */
    public ImageView getImageView() {
        return null;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Utils.log("Loading " + imageUri + " failed: " + (failReason == null ? null : failReason.getType()));
        ImageView imageView = getImageView();
        if (!retried && imageView != null && failReason != null
                && failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
            retried = true;
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage(imageUri, imageView, this);
        }
    }
}
