/*
 * Bitmap helpers for photos and profile pictures, plus a keyboard toggle. getRotatedCameraBitmap
 * first reads only the photo's bounds and picks a power-of-two sample size from the upright size.
 * It then decodes, rotates by the EXIF orientation, and hands the result to getOptimizedBitmap for
 * the exact fit.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;

public class UIUtils {

    /**
     * Decodes a photo file, turned upright by its EXIF orientation and scaled down to fit maxWidth x maxHeight
     * (a limit of 0 or less is no limit). Null if the file can't be decoded.
     */
    public static Bitmap getRotatedCameraBitmap(String filePath, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Sizes of 0 or less mean the bounds pass could not read the file as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int rotation = getExifRotation(filePath);
        // The limits apply to the picture as seen upright, so a turn of 90 or 270 degrees swaps
        // width and height.
        int uprightWidth = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int uprightHeight = rotation % 180 == 0 ? options.outHeight : options.outWidth;

        // decode no smaller than the limits, the exact size comes from getOptimizedBitmap
        int sampleSize = 1;
        // The sample size doubles while halving again still keeps every set limit. For a 4000x3000
        // photo with 1000x1000 limits, halving to 2000x1500 is allowed, but 1000x750 falls below
        // the height, so sampleSize is 2. With no limits, the loop does not run.
        while ((maxWidth <= 0 || uprightWidth / (sampleSize * 2) >= maxWidth)
                && (maxHeight <= 0 || uprightHeight / (sampleSize * 2) >= maxHeight)
                && (maxWidth > 0 || maxHeight > 0)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Continuing the example, 2000x1500 gives scales of 0.5 and 0.667. The smaller one wins,
        // giving 1000x750.
        return getOptimizedBitmap(bitmap, maxWidth, maxHeight);
    }

    private static int getExifRotation(String filePath) {
        try {
            // A file without the tag reads as normal. Orientations other than the three rotations
            // give 0, and so does a file that cannot be read.
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap scaled down, keeping its proportions, to fit maxWidth x maxHeight (0 or less: no limit). */
    public static Bitmap getOptimizedBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = 1f;
        if (maxWidth > 0) {
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        // The scale can only drop below 1, so a bitmap already within the limits is returned as
        // the same object and is never enlarged.
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The centre square of the bitmap cut to a circle. */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn. A 300x200 bitmap gives
        // a 200x200 output and is drawn offset by -50 horizontally, so the centre square is kept.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    public static void toggleSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With SHOW_FORCED, the toggle shows the keyboard when it is hidden and hides it when it
        // is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
