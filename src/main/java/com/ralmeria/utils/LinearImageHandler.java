/*
 * Keeps a list of Entry records in step with the thumbnail frames it adds to a LinearLayout, one
 * 80dp square per photo. Device photos are stored as bitmaps and flagged local. Stored photos
 * start an asynchronous load, and its result is kept only if the entry has not become local in the
 * meantime. replaceImage makes an entry local, getBitmapList collects the local bitmaps, and the
 * delete mark removes both the entry and its view before telling the listener.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of photo thumbnails in a LinearLayout: photos taken or picked on the device and photos stored in
 * ParseFiles. A tap on a thumbnail goes to the ImageClickListener; with an ImageDeleteListener each
 * thumbnail has a "×" mark that removes it.
 */
public class LinearImageHandler {

    public interface ImageClickListener {
        void onClick(View view, int index, Bitmap bitmap, ParseFile file);
    }

    public interface ImageDeleteListener {
        void onDelete(View view, int index, ParseFile file);
    }

    /**
     * One thumbnail: its frame, image and delete mark, plus the bitmap shown, which is null until
     * a stored photo loads. It also holds the stored file it shows or replaces, and whether the
     * bitmap came from the device.
     */
    private static class Entry {
        View view;
        ImageView imageView;
        View deleteView;
        Bitmap bitmap;
        ParseFile file;
        boolean local;
    }

    private Context context;
    private LinearLayout container;
    /**
     * Entries are kept in the order they were added, and only the delete mark removes them.
     * Positions in this list are the indices that listeners receive.
     */
    private List<Entry> entries = new ArrayList<>();
    private ImageClickListener imageClickListener;
    private ImageDeleteListener imageDeleteListener;

    public LinearImageHandler(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public void setImageClickListener(ImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setImageDeleteListener(ImageDeleteListener listener) {
        this.imageDeleteListener = listener;
        // Existing thumbnails are updated here and addEntry reads the field for new ones, so the
        // listener can be set before or after photos are added.
        for (Entry entry : entries) {
            entry.deleteView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
    }

    /** Adds a photo from the device. */
    public void addImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Entry entry = addEntry(context);
        entry.bitmap = bitmap;
        entry.local = true;
        entry.imageView.setImageBitmap(bitmap);
    }

    /** Adds a stored photo, loaded in the background. */
    public void addImage(Context context, ParseFile file) {
        final Entry entry = addEntry(context);
        entry.file = file;
        ImageLoader.getInstance().displayImage(file.getUrl(), entry.imageView, UnivImgCfg.fullImgFadeDIO(),
                new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // replaceImage sets local and cancels the load. This check stops a late
                        // result from overwriting the device bitmap.
                        if (!entry.local) {
                            entry.bitmap = loadedImage;
                        }
                    }

                    @Override
                    public ImageView getImageView() {
                        return entry.imageView;
                    }
                });
    }

    /** Puts a new photo from the device at index; file is the stored photo it replaces, if any. */
    public void replaceImage(int index, Bitmap bitmap, ParseFile file) {
        if (index < 0 || index >= entries.size() || bitmap == null) {
            return;
        }
        Entry entry = entries.get(index);
        // Stops a pending stored-photo load from later drawing over the new bitmap in this view.
        ImageLoader.getInstance().cancelDisplayTask(entry.imageView);
        entry.bitmap = bitmap;
        // The file is kept so that click and delete callbacks still report the stored photo this
        // one replaces.
        entry.file = file;
        entry.local = true;
        entry.imageView.setImageBitmap(bitmap);
    }

    /** The photos added or replaced on the device, i.e. the ones still to upload. */
    public List<Bitmap> getBitmapList() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Entry entry : entries) {
            // Stored photos are skipped even after their bitmap has loaded.
            if (entry.local && entry.bitmap != null) {
                bitmaps.add(entry.bitmap);
            }
        }
        return bitmaps;
    }

    private Entry addEntry(Context context) {
        final Entry entry = new Entry();
        // dp converts to pixels for the screen density; 80dp is 240px at density 3.
        int size = dp(context, 80);
        int margin = dp(context, 4);

        FrameLayout frame = new FrameLayout(context);
        entry.view = frame;
        entry.imageView = new ImageView(context);
        entry.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(entry.imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView deleteTv = new TextView(context);
        deleteTv.setText("\u00D7");
        deleteTv.setTextColor(Color.WHITE);
        deleteTv.setBackgroundColor(0x99000000);
        deleteTv.setGravity(Gravity.CENTER);
        deleteTv.setVisibility(imageDeleteListener != null ? View.VISIBLE : View.GONE);
        entry.deleteView = deleteTv;
        frame.addView(deleteTv, new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24), Gravity.TOP | Gravity.END));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        // The click handlers below find the entry by identity when tapped, so its index moves down
        // when earlier thumbnails are deleted.
        container.addView(frame, params);
        entries.add(entry);

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    // The index is looked up at tap time. For example, after the second of three
                    // thumbnails is deleted, the third reports 1.
                    imageClickListener.onClick(v, entries.indexOf(entry), entry.bitmap, entry.file);
                }
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read before removal, so the listener gets the position the
                // thumbnail had. The view passed to it is already detached.
                int index = entries.indexOf(entry);
                ImageLoader.getInstance().cancelDisplayTask(entry.imageView);
                entries.remove(entry);
                container.removeView(entry.view);
                if (imageDeleteListener != null) {
                    imageDeleteListener.onDelete(entry.view, index, entry.file);
                }
            }
        });
        return entry;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
