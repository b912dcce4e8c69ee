/*
 * Lays out a list of picture URLs as a grid of two images per row, loading each with the shared
 * ImageLoader. Tapping an image asks the loader for the full bitmap of that URL and hands both the
 * URL and the bitmap to the OnFbPhotoListener. The URL list comes from setList and the listener
 * from setOnFbPhotoListener. Row count and the per-slot URL lookup share the same pairing,
 * position * 2 + slot.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmeria.R;
import com.ralmeria.profile.creation.FbAlbumPickerActivity;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class FbPhotoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ImageLoader mImageLoader;

    private List<String> mPictureUrls;
    /**
     * Read only when a load completes, so it can be set or changed after rows are bound; while
     * null, taps load the image but report nothing.
     */
    private FbAlbumPickerActivity.OnFbPhotoListener onFbPhotoListener;

    public FbPhotoAdapter(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = ImageLoader.getInstance();
    }

    public void setList(List<String> list) {
        this.mPictureUrls = list;
        notifyDataSetChanged();
    }

    public void setOnFbPhotoListener(FbAlbumPickerActivity.OnFbPhotoListener listener) {
        this.onFbPhotoListener = listener;
    }

    // Each row shows two photos
    @Override
    public int getCount() {
        // Rounds up so an odd count still gets a last row: 5 URLs give (5 + 1) / 2 = 3 rows, and 4
        // URLs give 2.
        return mPictureUrls == null ? 0 : (mPictureUrls.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Rows hold two photos, so there is no single item; getPictureUrl serves as the lookup
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a row and a slot (0 or 1) to a list index and returns null when that index falls
     * outside the list. With 5 URLs, row 2 slot 1 is index 5, which yields null.
     */
    public String getPictureUrl(int position, int row) {
        int index = position * 2 + row;
        if (index < 0 || index >= mPictureUrls.size()) {
            return null;
        }

        return mPictureUrls.get(index);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.fb_photo_row, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // For any row below getCount the first slot's index is within the list, so this URL is
        // present and the first image is always filled.
        final String picture0Url = getPictureUrl(position, 0);

        mImageLoader.displayImage(picture0Url, holder.album1Iv, UnivImgCfg.fullImgFadeDIO(),
                new BHImageLoadingListener() {

                    @Override
                    public ImageView getImageView() {
                        return holder.album1Iv;
                    }
                });

        holder.album1Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reloads the image by URL to get a bitmap for the listener, independent
                // of what the ImageView currently shows.
                mImageLoader.loadImage(picture0Url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (onFbPhotoListener != null) {
                            onFbPhotoListener.onPhotoSelected(picture0Url, loadedImage);
                        }
                    }
                });
            }
        });

        final String picture1Url = getPictureUrl(position, 1);
        // Only the last row of an odd-length list has no second URL.
        if (picture1Url != null) {
            mImageLoader.displayImage(picture1Url, holder.album2Iv, UnivImgCfg.fullImgFadeDIO(),
                    new BHImageLoadingListener() {

                        @Override
                        public ImageView getImageView() {
                            return holder.album2Iv;
                        }
                    });

            holder.album2Iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageLoader.loadImage(picture1Url, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (onFbPhotoListener != null) {
                                onFbPhotoListener.onPhotoSelected(picture1Url, loadedImage);
                            }
                        }
                    });
                }
            });
            holder.album2Iv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the first image keeps
            // the same size and place as in full rows.
            holder.album2Iv.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public class ViewHolder {
        public ImageView album1Iv;
        public ImageView album2Iv;

        public ViewHolder(View view) {
            album1Iv = (ImageView) view.findViewById(R.id.album_1_iv);
            album2Iv = (ImageView) view.findViewById(R.id.album_2_iv);
        }
    }
}
