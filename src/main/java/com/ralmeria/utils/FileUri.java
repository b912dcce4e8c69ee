package com.ralmeria.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Scratch files for camera pictures, kept in the shared Pictures/RalmeRia folder. The camera app gets
 * them through the app's FileProvider (authority: package name + ".fileprovider").
 */
public class FileUri {

    private static final String APP_DIR = "RalmeRia";

    public static File getAppFile(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_DIR);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    public static Uri fromFile(Context context, String fileName) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getAppFile(fileName));
    }
}
