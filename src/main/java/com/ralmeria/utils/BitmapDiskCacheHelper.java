/*
 * Saves one bitmap to, and loads it back from, a single file in the app's private file storage,
 * with both operations running as AsyncTasks off the UI thread. The cacheDir string is used as
 * that file's name for openFileOutput and openFileInput. A helper built with only a name can load;
 * one built with a bitmap can also save. getThumbnail is a separate static helper that makes
 * square center crops.
 */
package com.ralmeria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapDiskCacheHelper {
    private Bitmap bitmapToSave;
    private String cacheDir;
    private Context context;

    public BitmapDiskCacheHelper(String cacheDir, Context context) {
        this(null, cacheDir, context);
    }

    public BitmapDiskCacheHelper(Bitmap bitmapToSave, String cacheDir, Context context) {

        this.bitmapToSave = bitmapToSave;
        this.cacheDir = cacheDir;
        this.context = context;
    }

    public void asyncSaveBitmap() {
        // Does nothing when there is no bitmap or when the file name is null or empty.
        if (bitmapToSave != null && cacheDir != null && !cacheDir.equals("")) {
            SaveBitmapAsyncTask saveBitmapAsyncTask = new SaveBitmapAsyncTask();
            saveBitmapAsyncTask.execute();
        }
    }

    public void loadBitmapFromCache(AsyncCallback<Bitmap> onFinishedCallback) {
        LoadBitmapAsyncTask loadBitmapAsyncTask = new LoadBitmapAsyncTask();
        loadBitmapAsyncTask.execute(onFinishedCallback);
    }

    /**
     * Crops to a square of targetedSize when both sides exceed it, and otherwise to the shorter
     * side. For example, 400x300 with a target of 200 gives 200x200, and 150x300 with 200 gives
     * 150x150. A null bitmap is returned as null.
     */
    public static Bitmap getThumbnail(Bitmap bitmap, int targetedSize) {
        int size = 1;
        if (bitmap != null) {
            if (bitmap.getHeight() > targetedSize && bitmap.getWidth() > targetedSize) {
                size = targetedSize;
            } else {
                // square crop using the smaller side
                if (bitmap.getWidth() < bitmap.getHeight()) {
                    size = bitmap.getWidth();
                } else {
                    size = bitmap.getHeight();
                }
            }
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        }

        return bitmap;
    }

    private class SaveBitmapAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any earlier file of the same name, and JPEG at quality 85
                // drops any transparency.
                fos = context.openFileOutput(cacheDir, Context.MODE_PRIVATE);
                bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Errors are only logged, so callers get no signal that saving failed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    private class LoadBitmapAsyncTask extends AsyncTask<AsyncCallback<Bitmap>, Void, Bitmap> {
        private AsyncCallback<Bitmap> onFinishedCallback;

        @Override
        protected Bitmap doInBackground(AsyncCallback<Bitmap>... asyncCallbacks) {
            // Only the first callback passed to execute is kept.
            onFinishedCallback = asyncCallbacks[0];
            FileInputStream fis = null;
            Bitmap bitmapFromCache = null;
            try {
                fis = context.openFileInput(cacheDir);
                bitmapFromCache = BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }
                }
            }
            // Stays null when the file is missing or cannot be decoded; the callback then receives
            // null with a null exception, because errors are never forwarded.
            return bitmapFromCache;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (onFinishedCallback != null) {
                onFinishedCallback.onOperationCompleted(bitmap, null);
            }
        }
    }

}
