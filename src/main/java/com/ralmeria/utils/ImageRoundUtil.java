/*
 * Makes a rounded-corner copy of a bitmap: it rescales the source to the requested width, then
 * paints the scaled pixels through a shader into a round rectangle on a new ARGB_8888 bitmap, so
 * the corners stay transparent.
 */
package com.ralmeria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageRoundUtil {

    /** A copy of the bitmap scaled to width (0: keep its width) with corners rounded by cornerRadius pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int cornerRadius) {
        if (width <= 0) {
            width = bitmap.getWidth();
        }
        // The height keeps the aspect ratio, so a 400x300 bitmap at width 200 becomes 150 high. It
        // is at least 1, which keeps the size valid for createScaledBitmap.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        return output;
    }
}
