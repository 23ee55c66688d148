/*
 * Builds one Picasso lazily under the class lock and keeps it in a static field, so every
 * PicassoCache object and every caller get the same instance.
 */
package net.evvotec.app.tcapp.Utilities;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * The one Picasso of the app, with its memory cache, shared by the image lists.
 */
public class PicassoCache {

    private static Picasso sPicasso;

    public Picasso getSharedInstance(Context context) {
        synchronized (PicassoCache.class) {
            if (sPicasso == null) {
                // The application context is used so that the shared instance holds no activity;
                // the LruCache takes its size from that context.
                Context appContext = context.getApplicationContext();
                sPicasso = new Picasso.Builder(appContext).memoryCache(new LruCache(appContext)).build();
            }
            return sPicasso;
        }
    }
}
