package com.ralmeria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Helper class to decode bitmap in background thread.
 */
public class BackgroundBitmapDecoderHelper {

    public static void decodeBitmap(byte[] data, AsyncCallback<Bitmap> onBitmapReadyListener){
        new BitmapDecodeAsyncTask(data, 0, data.length, onBitmapReadyListener).execute();
    }

    /**
     * Decode byte array data as bitmap in background thread asynchronously.
     * @param data byte array containing bitmap.
     * @param scaleDownFactor how much to scale down the decoded bitmap.
     * @param onBitmapReadyListener callback to be called when the bitmap is ready.
     */
    public static void decodeBitmap(byte[] data, int scaleDownFactor, AsyncCallback<Bitmap> onBitmapReadyListener){
        new BitmapDecodeAsyncTask(data, 0, data.length, scaleDownFactor, onBitmapReadyListener).execute();
    }



    private static class BitmapDecodeAsyncTask extends AsyncTask<Void, Void, Bitmap>{
        private byte[] data;
        private int scaleDownFactor = 1;
        private int start;
        private int end;
        private AsyncCallback<Bitmap> onBitmapReadyListener;

        private BitmapDecodeAsyncTask(byte[] data, int start, int end, AsyncCallback<Bitmap> onBitmapReadyListener) {
            this.data = data;
            this.start = start;
            this.end = end;
            this.onBitmapReadyListener = onBitmapReadyListener;
        }

        private BitmapDecodeAsyncTask(byte[] data, int start, int end, int scaleDownFactor, AsyncCallback<Bitmap> onBitmapReadyListener){
            this(data, start, end, onBitmapReadyListener);
            this.scaleDownFactor = scaleDownFactor;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scaleDownFactor;
            options.inPurgeable = true;
            options.inInputShareable = true;

            return BitmapFactory.decodeByteArray(data, start, end, options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(onBitmapReadyListener != null){
                onBitmapReadyListener.onOperationCompleted(bitmap, null);
            }
        }
    }

}
