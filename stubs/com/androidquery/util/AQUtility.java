// Stand-in for the customised AQuery's utilities (com.androidquery.util.AQUtility), of which the
// served android-query 0.25.9 lacks clientHTTP()/clientHTTPS(). The whole com.androidquery
// stand-in replaces that jar (a class of its own here would shadow the jar's and break it).
// Both clients are one shared OkHttpClient, which speaks HTTP and HTTPS alike. The file cache that
// cleanCache trims is the image cache that AQuery's images are handed to (Glide's disk cache).
package com.androidquery.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

import okhttp3.OkHttpClient;

public final class AQUtility {
    private static volatile Context sContext;
    private static OkHttpClient sClient;

    private AQUtility() {
    }

    public static void setContext(Context context) {
        // Only the first non-null context is ever kept here, whereas AQuery's setContext stores
        // the given one on each call.
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized OkHttpClient clientHTTP() {
        if (sClient == null) sClient = new OkHttpClient();
        return sClient;
    }

    public static OkHttpClient clientHTTPS() {
        return clientHTTP();
    }

    public static float pixel2dip(Context context, float pixels) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    public static int dip2pixel(Context context, float dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Empties the image file cache under cacheDir once it holds more than triggerSize bytes
     * (the cache can only be emptied whole, which leaves it under targetSize).
     */
    public static void cleanCache(File cacheDir, long triggerSize, long targetSize) {
        final Context context = sContext;
        if (context == null || cacheDir == null) return;
        // Only Glide's cache folder under cacheDir is measured and emptied; AQuery deletes
        // cacheDir's own files, oldest first, until the size is under targetSize.
        File dir = new File(cacheDir, DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        if (size(dir) <= triggerSize && triggerSize > 0) return;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
    }

    private static long size(File f) {
        if (f.isFile()) return f.length();
        long total = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) total += size(c);
        return total;
    }
}
