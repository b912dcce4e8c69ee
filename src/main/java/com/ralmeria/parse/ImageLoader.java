/*
 * Shows remote images in ImageViews, each downloaded at most once into a file cache under the
 * app's cache directory and decoded at a reduced size. DisplayImage records which URL each view
 * currently wants, serves memory-cache hits at once and otherwise hands the work to a shared
 * five-thread pool. A worker runs loadBitmap, which checks the memory and file caches through
 * getCachedBitmap and otherwise downloads to a temporary file. The result is posted back to the
 * main thread and set only if the view still wants that URL.
 */
package com.ralmeria.parse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazy image loader: downloads an image URL in the background into a file cache, keeps the decoded
 * bitmaps in a memory cache and puts each into its ImageView unless the view has been given another
 * URL meanwhile (list rows are recycled).
 */
public class ImageLoader {

    /**
     * Bound for decodeFile's sampling: it keeps doubling the sample size while half the current
     * size is still at least this on either side. A 3000x2000 file stops at scale 2 (3000/4 = 750)
     * and decodes to 1500x1000.
     */
    private static final int MAX_IMAGE_SIZE = 800;
    /**
     * Static, so every ImageLoader shares it. The limit is an eighth of the heap in bytes, because
     * sizeOf weighs each entry by its bitmap's byte count.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
    /**
     * Static pool, shared by all instances, so at most five images are downloaded or decoded at
     * once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Latest URL asked for each view. Weak keys let discarded views be collected. The map is
     * synchronized because the main thread writes it and pool threads read it.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears any earlier picture so a recycled view shows nothing, not the previous row's
        // image, while its own loads.
        imageView.setImageDrawable(null);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The view got another URL before this task started, so the download is skipped
                // entirely.
                if (!url.equals(imageViews.get(imageView))) {
                    return;
                }
                final Bitmap loaded = loadBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the view may have been
                        // reassigned during the download. A failed load (null) leaves it blank.
                        if (loaded != null && url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /** The bitmap of url if it has been loaded before (memory or file cache), else null. */
    public Bitmap getCachedBitmap(String url) {
        // A file-cache hit is decoded from disk and promoted into the memory cache, so the next
        // call for the same URL skips the file read.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            bitmap = decodeFile(getCacheFile(url));
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = getCacheFile(url);
        // Downloads go to a per-thread temporary file and are renamed only when complete. Two
        // threads fetching the same URL then never write the same file, and decodeFile never finds
        // a half-written file under the final name.
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            part.renameTo(file);
        } catch (Exception e) {
            // Any network or file error drops the partial file and yields null.
            part.delete();
            e.printStackTrace();
            return null;
        }
        // Reading back through getCachedBitmap decodes with sampling and fills the memory cache in
        // one step.
        return getCachedBitmap(url);
    }

    private File getCacheFile(String url) {
        // The file name is the URL's hashCode in decimal, so it may begin with a minus sign.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    private static Bitmap decodeFile(File file) {
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the width and height, allocating no pixels, so the sample
        // size can be chosen before the real decode.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int scale = 1;
        while (bounds.outWidth / (scale * 2) >= MAX_IMAGE_SIZE || bounds.outHeight / (scale * 2) >= MAX_IMAGE_SIZE) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
