/*
 * Shows one image from a path, filling the page, using Universal Image Loader with the full-image
 * fade options. A spinner shows while the image loads and hides on success or failure. Tapping the
 * image closes the host activity.
 */
package com.ralmeria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class PictureFragment extends Fragment {

    private static final String ARG_IMAGE_PATH = "imagePath";

    /**
     * Set by newInstance, kept in the fragment arguments, and read when the view is created.
     */
    private String imagePath;

    public static PictureFragment newInstance(String imagePath) {
        PictureFragment frag = new PictureFragment();
        (frag).imagePath = imagePath;
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            imagePath = getArguments().getString(ARG_IMAGE_PATH);
        }
        View rootView = inflater.inflate(R.layout.picture_page, container, false);

        final ProgressBar loadingPb = rootView.findViewById(R.id.loading_pb);
        // Stays hidden until the loader reports that loading has started.
        loadingPb.setVisibility(View.GONE);
        final ImageView slideTiv = rootView.findViewById(R.id.slide_tiv);
        // The listener toggles the spinner as loading progresses; the image view is passed both as
        // the display target and through getImageView.
        ImageLoader.getInstance().displayImage(imagePath, slideTiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Guards against a layout with no loading_pb view, since findViewById would then
                // return null.
                if (loadingPb != null) {
                    loadingPb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadingPb != null) {
                    loadingPb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Calls the base listener's failure handling first and then hides the spinner.
                super.onLoadingFailed(imageUri, view, failReason);
                if (loadingPb != null) {
                    loadingPb.setVisibility(View.GONE);
                }
            }

            @Override
            public ImageView getImageView() {
                return slideTiv;
            }
        });

        slideTiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) v.getContext()).finish();
            }
        });
        return rootView;
    }
}
