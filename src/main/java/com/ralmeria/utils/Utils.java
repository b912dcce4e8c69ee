package com.ralmeria.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static void log(String message) {
        Utility.showLog(message);
    }

    /** True for null, the string "null" and blank strings. */
    public static boolean isNull(String value) {
        return ParseUtil.isNull(value) || value.trim().length() == 0;
    }

    public static String getDefaultIfNull(String value, String defaultValue) {
        return isNull(value) ? defaultValue : value;
    }

    /** Whole calendar months from the date until now: one less while the date's day of the month is still to come. */
    public static int monthsSince(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
        return now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH) ? months - 1 : months;
    }

    /** Whole years from the date until now: the year difference, one less before this year's anniversary. */
    public static int yearsSince(Date date) {
        return Math.floorDiv(monthsSince(date), 12);
    }

    /** The file path behind a picked image Uri (file Uri or MediaStore content Uri), or null. */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            log("getPath failed for " + uri + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Shows a just taken or picked picture, given by its Uri or else by its file path, in the view. */
    public static void loadProfileImage(Uri uri, String filePath, ImageView imageView, ImageLoadingListener listener) {
        String imageUri = null;
        if (uri != null) {
            imageUri = uri.toString();
        } else if (!TextUtils.isEmpty(filePath)) {
            imageUri = filePath.contains("://") ? filePath : "file://" + filePath;
        }
        ImageLoader.getInstance().displayImage(imageUri, imageView, UnivImgCfg.fullImgExifDIO(), listener);
    }
}
